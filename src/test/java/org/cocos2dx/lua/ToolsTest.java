/*
 * Checks the app update flow, CommonDialog's answers and DragFloatButton's animations. downloadApk
 * is driven through its confirm dialog against a local HttpServer, and the test checks the install
 * intent, the saved file and the file modes. The float button runs with a paused Choreographer, so
 * its timed animations advance only as runFrames moves the main looper clock.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cxx.base.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.tools.CommonDialog;
import org.cocos2dx.lua.tools.DragFloatButton;
import org.cocos2dx.lua.tools.LuaFuncCallActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** App update, the confirm dialog and the floating back button. */
public class ToolsTest extends GameTest {

    /**
     * Starts an update, checks that the confirm dialog shows the InstallNew text, presses its
     * positive button and returns the progress dialog shown next.
     */
    private Dialog confirmUpdate(String url) {
        LuaFuncCallActivity.downloadApk(url, "false");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.InstallNew), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        return progress;
    }

    /**
     * Returns the mode as a string such as "rw-r--r--". IOException is rethrown unchecked so the
     * method can be used inside a waitFor lambda.
     */
    private static String permissions(File file) {
        try {
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void downloadApkInstallsThroughProviderOrClosesDialogOnFailure() throws Exception {
        byte[] apk = "new version of the game".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer matches contexts by path prefix, so "/game.apk/missing" also reaches this
        // handler and gets a 404.
        server.createContext("/game.apk", exchange -> {
            int status = exchange.getRequestURI().getPath().endsWith("/game.apk") ? 200 : 404;
            // A length of -1 means no response body.
            exchange.sendResponseHeaders(status, status == 200 ? apk.length : -1);
            if (status == 200) {
                exchange.getResponseBody().write(apk);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            shadowOf(app).clearNextStartedActivities();
            Dialog progress = confirmUpdate(base + "/game.apk");
            // Peeks so the intent is still there for getNextStartedActivity below.
            waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            Uri uri = install.getData();
            assertEquals("content", uri.getScheme());
            // The package is opened through a content URI under the app's provider authority, not
            // through a file path.
            assertEquals("com.rensalia.mi.cxxprovider", uri.getAuthority());
            File apkFile = new File(app.getCacheDir(), "com.rensalia.mi.apk");
            assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
            assertFalse(progress.isShowing());
            // Waits until the saved package is readable by others and the cache directory gives
            // others execute but not read access.
            waitFor("package kept from other apps", () -> "rw-r--r--".equals(permissions(apkFile))
                    && "rwx--x--x".equals(permissions(app.getCacheDir())));


            // A 404 must close the progress dialog and start no install.
            Dialog failing = confirmUpdate(base + "/game.apk/missing");
            waitFor("progress dialog closed", () -> !failing.isShowing());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void commonDialogAnswersTrueOnSubmitAndFalseOnCancelOrBack() {
        List<Boolean> answers = new ArrayList<>();
        // The listener receives true or false for each answer.
        CommonDialog dialog = new CommonDialog(activity, 0, "Download the new version?", (d, confirm) -> answers.add(confirm))
                .setTitle("Update").setPositiveButton("Yes").setNegativeButton("No");
        dialog.show();
        assertEquals("Update", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Download the new version?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("Yes", ((TextView) dialog.findViewById(R.id.submit)).getText().toString());

        dialog.findViewById(R.id.submit).performClick();
        assertEquals(Arrays.asList(true), answers);
        // Cancel answers false and dismisses the dialog.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(Arrays.asList(true, false), answers);
        assertFalse(dialog.isShowing());

        dialog.show();
        // Back also answers false.
        dialog.onBackPressed();
        assertEquals(Arrays.asList(true, false, false), answers);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Creates an event at this moment with no meta state; x and y are in the receiving view's
        // coordinates.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Lets the screen's frames run, one at a time, for this long. */
    private static void runFrames(long millis) {
        // Steps of 16 ms, about one 60 Hz frame each. 300 ms runs 19 steps (304 ms), and 3500 ms
        // runs 219 steps (3504 ms).
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void floatButtonSnapsHalfHidesRevealsOnClickCallsLuaAndSnapsAfterDrag() {
        // While paused, frames run only when the looper clock advances, so runFrames controls the
        // animation timing.
        ShadowChoreographer.setPaused(true);
        DragFloatButton button = new DragFloatButton(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button);
        runFrames(300);
        int width = button.getWidth();
        int height = button.getHeight();
        // The screen size is set to the button's own size, so the edges it snaps to are this
        // view's edges.
        button.setScreenSize(width, height);
        View back = button.getChildAt(0);
        assertEquals(1f, back.getAlpha(), 0.01f);
        runFrames(3500);
        // After about 3.5 s idle, the back view slides half out of the top: y = -height/2, e.g.
        // -50 for a height of 100.
        assertEquals(back.getHeight() * -0.5f, back.getY(), 0.5f);

        button.setClickFunId(50);
        // The first click on the half-hidden view only reveals it (y returns to 0) and calls no
        // Lua function.
        back.performClick();
        assertEquals(0f, back.getY(), 0.5f);
        button.setClickFunId(51);
        back.performClick();
        // Once revealed, a click calls the most recently set Lua function with an empty string.
        assertEquals("", luaGot(51));
        assertFalse(Cocos2dxLuaJavaBridge.given.containsKey(50));

        // Drags from the centre toward the right edge.
        back.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, width / 2f, height / 2f));
        back.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, width - 5f, height / 2f + 3));
        back.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, width - 5f, height / 2f + 3));
        runFrames(300);
        // On release the view snaps flush to the right edge, at x = width - view width, and is
        // fully opaque.
        assertEquals(width - back.getWidth(), back.getX(), 0.5f);
        assertEquals(1f, back.getAlpha(), 0.01f);

        runFrames(3500);
        assertEquals(width - back.getWidth() * 0.5f, back.getX(), 0.5f);
        // After another idle period it hides half past the right edge at 0.55 alpha, e.g. x = 150
        // for a width of 200 and a view width of 100.
        assertEquals(0.55f, back.getAlpha(), 0.01f);
    }
}
