/*
 * Calls BaseActivity's static entry points the way the Lua script would and checks their effects
 * on the shared sdcard folder, on LoginInfo and on the activity. Permission dialogs are answered
 * by replaying Robolectric's record of the last request, and work that finishes later is awaited
 * with waitFor.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import cxx.mobi.tools.LoginInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.lua.account.FileSdcard;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Permissions and device start-up, the saved account, share images, orientation. */
public class BaseActivityTest extends GameTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    /**
     * saveAccount writes the account here and FileSdcard reads it back. The sdcard folder is
     * shared by every test in the run, so its contents can carry over from earlier tests.
     */
    private final File accountFile = new File(SDCARD, "com.cxx/acc.data");
    private final File brand = new File(SDCARD, "com.cxx/share/brand.png");

    /**
     * Answers the last permission dialog with these results, one per requested permission in the
     * same order. It fails with a null pointer if no request was made.
     */
    private void answerPermissions(int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void permissionAnswerReadsAccountFillsDeviceInfoAndMakesShareFolder() throws Exception {
        FileSdcard.writeFile("account-of-last-run", "acc.data");
        // Deleting the image and zeroing the width make the later checks prove that start-up ran
        // again after the answer.
        brand.delete();
        LoginInfo.info.width = 0;

        BaseActivity.requestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(BaseActivity.DANGEROUS_PERMISSIONS, request.requestedPermissions);
        assertEquals(123, request.requestCode);

        // Also granted in the shadow package manager, so the app's permission checks agree with
        // the answer given next.
        shadowOf(app).grantPermissions(BaseActivity.DANGEROUS_PERMISSIONS);
        answerPermissions(GRANTED, GRANTED, GRANTED);
        waitFor("account read back", () -> "account-of-last-run".equals(BaseActivity.getAccount()));
        waitFor("share image", brand::exists);
        assertTrue(LoginInfo.info.width > 0);
    }

    @Test
    public void requestPermissionWhenAllGrantedStartsUpAtOnce() {
        shadowOf(app).grantPermissions(BaseActivity.DANGEROUS_PERMISSIONS);
        brand.delete();

        BaseActivity.requestPermission();
        // No dialog appears when every permission is already granted, yet start-up still runs.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        waitFor("share image", brand::exists);
    }

    @Test
    public void accountIsSavedIgnoresNullAndOldOneIsDeleted() throws Exception {
        BaseActivity.requestPermission();
        // The account is saved even when every permission is denied.
        answerPermissions(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);

        BaseActivity.saveAccount("player-7");
        waitFor("account file", () -> accountFile.exists() && content(accountFile).equals("player-7"));
        // A null account is ignored and the stored one is kept.
        BaseActivity.saveAccount(null);
        assertEquals("player-7", BaseActivity.getAccount());

        BaseActivity.deleteOldAccount();
        waitFor("old account deleted", () -> !accountFile.exists());
    }

    @Test
    public void shareImagesAreCopiedOnlyWhenStorageIsMounted() {
        brand.delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        BaseActivity.initShareFolder(BaseActivity.FIXED_SHARE_IMGS);
        // Checked straight away: with storage unmounted, nothing is copied.
        assertFalse(brand.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseActivity.initShareFolder(BaseActivity.FIXED_SHARE_IMGS);
        // A non-zero length shows the image was copied, not just created empty.
        waitFor("share image", () -> brand.length() > 0);
    }

    @Test
    public void landscapeAndPortraitSetOrientation() {
        BaseActivity.landscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        BaseActivity.portrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private static String content(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or unreadable file reads as empty, so waitFor keeps polling instead of
            // failing.
            return "";
        }
    }
}
