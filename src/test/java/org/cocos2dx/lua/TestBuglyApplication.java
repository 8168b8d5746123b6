package org.cocos2dx.lua;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app's Application under test (Robolectric picks it for BuglyApplication): Bugly reports to this
 * machine, and stops handling the JVM's uncaught exceptions once started.
 */
public class TestBuglyApplication extends BuglyApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate so that Bugly starts with the local URL.
        CrashReport.setServerUrl("http://127.0.0.1:9/bugly");
        super.onCreate();
        // Must come after super.onCreate, or the handler Bugly installs would remain.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
