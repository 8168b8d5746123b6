/*
 * Removes the game's old account file from the external game folder that FileSdcard resolves; a
 * failed delete is only logged.
 */
package org.cocos2dx.lua.account;

import android.app.Activity;
import android.util.Log;

import java.io.File;

/**
 * 旧账号文件的管理
 */
public class AccountFileService {
    private static final String ACCOUNT_FILE = "acc.data";

    public AccountFileService(Activity activity) {
    }

    public void deleteOldAccount() {
        File file = FileSdcard.getFile(ACCOUNT_FILE);
        if (file.exists() && !file.delete()) {
            Log.e("cxx", "deleteOldAccount failed: " + file);
        }
    }
}
