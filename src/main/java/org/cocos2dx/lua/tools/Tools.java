/*
 * Keeps a shared static activity, null until initTools sets it.
 */
package org.cocos2dx.lua.tools;

import android.app.Activity;

public class Tools {
    public static Activity activity;

    public static void initTools(Activity mActivity) {
        activity = mActivity;
    }
}
