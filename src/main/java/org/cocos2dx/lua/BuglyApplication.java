/*
 * Sets up the app process at startup. On Android P and later it first gives WebView a per-process
 * data directory, then initializes the MiCommplatform SDK, and then registers a CrashReport
 * strategy. When a crash is handled, that strategy's callback adds Lua, C++ and other diagnostic
 * text read through native methods. MultiDex.install runs last in onCreate.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuglyApplication extends Application {

    private static BuglyApplication mApplication;
    /**
     * Filled by init() during onCreate before MiCommplatform.Init receives it; static so other
     * code can read it afterwards.
     */
    public static MiAppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // WebView.setDataDirectorySuffix only exists from API 28, so the call is guarded here and
        // again inside webviewSetPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            webviewSetPath(this);
        }
        init();
        //Bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // The first callback returns key-value entries attached to the crash report; the second
        // returns extra raw bytes.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // Concatenating with "" stores a null argument as the text "null" instead of a
                // null map value.
                map.put("crashType", "" + crashType);
                map.put("errorType", "" + errorType);
                map.put("errorMessage", "" + errorMessage);
                Log.i("BuglyApplication", "------------------begin------------------");
                // These native calls run while the crash is being handled; if no native
                // implementation is bound, Java throws UnsatisfiedLinkError.
                String luaStack = getLuaStack();
                String cppStack = getCPPStack();
                String otherInfo = getOtherInfo();
                map.put("getLuaStack", "" + luaStack);
                map.put("getCPPStack", "" + cppStack);
                map.put("getOtherInfo", "" + otherInfo);

                Log.i("BuglyApplication", "luaStack:" + luaStack);
                Log.i("BuglyApplication", "cppStack:" + cppStack);
                Log.i("BuglyApplication", "otherInfo:" + otherInfo);
                Log.i("BuglyApplication", "------------------end------------------");
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // Packs all four crash fields into one UTF-8 line; if encoding throws, the
                    // method falls through and returns null.
                    return ("cxx:crashType->"+crashType+" | errorType->"+errorType+" | errorMessage->"+errorMessage+" | errorStack->"+errorStack).getBytes("UTF-8");
                } catch (Exception e) {

                }
                return null;
            }
        });
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        MultiDex.install(this);
    }

    public void webviewSetPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            // The main process is named after the package, so only secondary processes, such as
            // "pkg:remote", get a suffix and thus a separate WebView directory.
            if (!getApplicationContext().getPackageName().equals(processName)) { 
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Finds the running process whose pid matches this one; returns null if context is null or
     * nothing matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public void init() {
        appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");

        MiCommplatform.Init(this, appInfo, new OnInitProcessListener(){

            @Override
            public void finishInitProcess(List<String> list, int i) {
                Log.i("Demo", "Init success");

            }

            @Override
            public void onMiSplashEnd() {
            }
        });
    }

    /**
     * Implemented in native code; called only from the crash callback above.
     */
    public static native String getLuaStack();
    public static native String getCPPStack();
    public static native String getOtherInfo();
}
