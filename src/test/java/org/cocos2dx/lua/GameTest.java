package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.thirdsdk.ThirdActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android does (the manifest's Application, then ThirdActivity); a test then plays the
 * Lua script by calling the static methods. External storage is mounted, at one folder for the whole run,
 * since the app keeps its path from its first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Created once at class load. The app keeps the storage path from its first start, so every
     * test must use this same folder.
     */
    static final File SDCARD = newFolder();

    protected Application app;
    protected ThirdActivity activity;

    private static File newFolder() {
        try {
            return Files.createTempDirectory("sdcard").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startGame() {
        // Set again before each test because Robolectric resets shadow state between tests.
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared so that Lua results from one test cannot satisfy luaGot in the next.
        Cocos2dxLuaJavaBridge.given.clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(ThirdActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    static void waitFor(String what, BooleanSupplier done) {
        // Polls every 10 ms, idling the main looper each time so posted work runs while background
        // threads progress. The final assert fails after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag. The loop still runs until done holds or the deadline
                // passes.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    /** What the Lua function of this id was given, once it has been. */
    static String luaGot(int luaFunctionId) {
        // Waits for the key, not for a value, so a function that was given null returns null here.
        waitFor("Lua function " + luaFunctionId, () -> Cocos2dxLuaJavaBridge.given.containsKey(luaFunctionId));
        return Cocos2dxLuaJavaBridge.given.get(luaFunctionId);
    }
}
