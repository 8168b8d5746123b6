/*
 * Base Cocos2d-x activity that keeps its running instance in a static field so static entry points
 * can change orientation, request permissions, and manage a saved account string and shared
 * images. onCreate stores the instance and builds the permission handler, and every static method
 * that uses either must run after it. requestPermission runs the same setup whether permissions
 * are granted or refused: it creates the account file service, starts a background read of the
 * stored account, initialises login info and copies share images from assets to external storage.
 * The account string is shared static state that saveAccount and the background read both write.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import cxx.mobi.tools.LoginInfo;
import cxx.mobi.tools.RequestPermissionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.account.AccountFileService;
import org.cocos2dx.lua.account.FileSdcard;
import org.cocos2dx.lua.tools.Tools;

public class BaseActivity extends Cocos2dxActivity {
    /**
     * Set only in onCreate when this activity is the task root; landscape, portrait,
     * initShareFolder and requestPermission all dereference it.
     */
    static Activity activity;
    public static final String[] FIXED_SHARE_IMGS = {"brand.png"};


    private static final int REQUEST_PERMISSION_CODE = 123;
    /**
     * Read once, when the class loads, not on each use.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath();
    private static final String SHARE_FOLDER = "/com.cxx/share/";
    public static String[] DANGEROUS_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission
            .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static RequestPermissionHandler requestPermissionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // A non-root instance stops after super.onCreate, so activity and requestPermissionHandler
        // keep an earlier instance's values, or stay null if there was none.
        if (!isTaskRoot()) {
            return;
        }
        activity = this;
        hideNavigationBar();
        Tools.initTools(activity);
        requestPermissionHandler = new RequestPermissionHandler();
    }

    /**
     * Starts empty. getAccount returns "" until readSdcardAccount's background task or saveAccount
     * assigns it, and whichever assignment runs last is the value kept.
     */
    private static String account = "";
    /**
     * Null until a requestPermission callback runs. deleteOldAccount swallows any exception, so
     * calling it earlier does nothing.
     */
    public static AccountFileService accFileService;

    protected static void readSdcardAccount() {
        Log.e("cxx", "readSdcardAccount");
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // On IOException, account keeps whatever value it already had.
                    account = FileSdcard.readFile("acc.data");
                    Log.e("cxx", "readSdcardAccount.." + account);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }


    public static String getAccount() {
        Log.e("cxx", "getAccount");
        Log.e("cxx", "getAccount.." + account);
        return account;
    }


    public static void saveAccount(final String acc) {
        Log.e("cxx", "saveAccount");
        // A null acc is ignored entirely. Otherwise the in-memory value changes at once, while the
        // file write happens later on a background task.
        if (acc != null) {
            account = acc;
            Log.e("cxx", "saveAccount__" + account);
            writeFile(acc, "acc.data");
        }
    }

    public static void writeFile(final String content, final String filename) {
        Log.e("cxx", "writeFile");
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // Write failures are silently ignored, so after one only the in-memory account
                    // holds the new value.
                    FileSdcard.writeFile(content, filename);
                } catch (IOException e) {
                }
                return null;
            }
        }.execute();
    }

    public static void deleteOldAccount() {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    accFileService.deleteOldAccount();
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the handler can decide which listener callback to run for
        // REQUEST_PERMISSION_CODE.
        requestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void hideNavigationBar() {
        int flags;
        int curVersion = Build.VERSION.SDK_INT;
        // IMMERSIVE_STICKY exists only from API 19 (KITKAT). Older devices get LOW_PROFILE
        // instead, which dims the bars rather than keeping them hidden.
        if (curVersion >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on regaining focus because the system can clear these flags, for example after
        // the user reveals the bars or a dialog takes focus.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    public static void initShareFolder(final String[] img_names) {
        final File shareFolderPath = new File(SDCARD_ROOT + SHARE_FOLDER);
        // With external storage not mounted, nothing is created or copied.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (!shareFolderPath.exists()) {
            shareFolderPath.mkdirs();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each image is deleted, then recopied from assets/share/<name> in 1024-byte
                // chunks. A failure on one name is logged and the loop moves on to the next.
                for (String imgName : img_names) {
                    File file = new File(shareFolderPath, imgName);
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        InputStream inputStream = activity.getAssets().open("share/" + imgName);
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }
    public static String getPhoneInfo() {
        return LoginInfo.info.toJsonString();
    }
    public static void landscape() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void portrait() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void requestPermission() {
        // Both outcomes run the identical setup sequence, so the game continues whether or not the
        // permissions are granted.
        requestPermissionHandler.requestPermission(activity, DANGEROUS_PERMISSIONS, REQUEST_PERMISSION_CODE, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                accFileService = new AccountFileService(activity);
                readSdcardAccount();
                LoginInfo.init(activity);
                initShareFolder(FIXED_SHARE_IMGS);
            }

            @Override
            public void onFailed() {
                accFileService = new AccountFileService(activity);
                readSdcardAccount();
                LoginInfo.init(activity);
                initShareFolder(FIXED_SHARE_IMGS);
            }
        });
    }
}
