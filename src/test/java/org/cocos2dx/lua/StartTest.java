/*
 * Checks that starting the app from its manifest initialises the SDKs and leaves the activity
 * resumed, registered with Tools and full screen.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.cocos2dx.lua.tools.Tools;
import org.junit.Test;

/** The app starts from its manifest. */
public class StartTest extends GameTest {
    /**
     * Only these three flags are compared, so other UI flags the activity sets do not matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void startsApplicationThenThirdActivityFullScreen() {
        assertNotNull(MiCommplatform.getInstance());
        assertNotNull(BuglyApplication.appInfo);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertTrue(activity.isResumed());
        assertSame(activity, Tools.activity);

        View decor = activity.getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        // After the flags are cleared, regaining focus must set them again.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }
}
