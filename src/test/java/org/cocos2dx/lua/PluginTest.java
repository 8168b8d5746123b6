/*
 * Plays the plugin app against PluginProxy and HostPluginConnection. Setup configures the plugin
 * package and keys, and each test triggers a request through PluginProxy. pluginRequest checks
 * that the plugin's activity was opened and returns the broadcast request. pluginAnswers sends the
 * result broadcast the plugin would send, and luaGot reads what reached Lua. Recorded broadcasts
 * and started activities are cleared after setup and after each request, so every lookup sees only
 * its own traffic.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.plugin.HostPluginConnection;
import org.cocos2dx.lua.plugin.PluginProxy;
import org.cocos2dx.lua.plugin.Request;
import org.cocos2dx.lua.tools.LuaFuncCallActivity;
import org.junit.Before;
import org.junit.Test;

/** WeChat and QQ login, share and pay through the plugin app; the test plays the plugin. */
public class PluginTest extends GameTest {
    private static final String PLUGIN = "cxx.com.plugin";

    @Before
    public void setUpPlugin() {
        // Starts the plugin service with version "2" and the pay, QQ and share settings.
        // initNewPlugin then reads the same settings as semicolon-separated key=value pairs,
        // including the plugin package and file name that pluginSetUpAndShareData checks.
        LuaFuncCallActivity.startPluginService("2", "wx-app", "mch-1", "key-1", "qq-app", "http://127.0.0.1:9/page",
                "title", "summary", "com.rensalia.mi");
        LuaFuncCallActivity.initNewPlugin("wx_app_id=wx-app;wx_secret=wx-secret;wx_mch_id=mch-1;wx_api_key=key-1;"
                + "qq_app_id=qq-app;hostPackageName=com.rensalia.mi;plugin_package_name=" + PLUGIN
                + ";plugin_file_name=plugin.apk;pluginServiceVersion=2");
        // Clears what setup sent so it cannot satisfy the first lookup.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(app).clearNextStartedActivities();
    }

    /** The plugin's activity is opened, then the request reaches the plugin. */
    private Intent pluginRequest() {
        // Advances the main looper clock by 500 ms so posted or delayed work that opens the plugin
        // activity has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PLUGIN, opened.getComponent().getPackageName());
        assertEquals(HostPluginConnection.PLUGIN_ACTIVITY_PATH, opened.getComponent().getClassName());
        String action = PLUGIN + HostPluginConnection.ACTION_REQUEST;
        // Polled because the broadcast can come after the activity start, not together with it.
        waitFor("request to the plugin", () -> sentTo(action) != null);
        Intent request = sentTo(action);
        // Cleared so the next pluginRequest, which takes the first match, cannot pick up this
        // request again.
        shadowOf(app).clearBroadcastIntents();
        assertEquals(PLUGIN, request.getPackage());
        return request;
    }

    /**
     * Returns the first recorded broadcast with this action, or null.
     */
    private Intent sentTo(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** The plugin holds the host's result permission; any other app does not. */
    private void pluginAnswers(String action, String result) {
        // Sent to the host's result action with the host's result permission required, as the
        // plugin sends it.
        app.sendBroadcast(new Intent(app.getPackageName() + action).putExtra(HostPluginConnection.EXTRA_RESULT, result),
                app.getPackageName() + HostPluginConnection.PERMISSION_RESULT);
    }

    @Test
    public void pluginSetUpAndShareData() {
        assertEquals(PLUGIN, HostPluginConnection.PLUGIN_PACKAGE_NAME);
        assertEquals("plugin.apk", HostPluginConnection.PLUGIN_FILE_NAME);
        assertEquals("com.rensalia.mi", PluginProxy.hostPackageName);
        // Share data arrives as semicolon-separated key=value pairs, one field per key.
        PluginProxy.init_ShareData("webpage_url=http://127.0.0.1:9/share;shareTitle=Play;shareSummary=Come");
        assertEquals("http://127.0.0.1:9/share", PluginProxy.webpage_url);
        assertEquals("Play", PluginProxy.shareTitle);
        assertEquals("Come", PluginProxy.shareSummary);
    }

    @Test
    public void wxLoginOncePerThreeSecondsResultReachesLuaAndLogout() throws Exception {
        PluginProxy.setWxLoginResultCallback(31);
        PluginProxy.loginToWx();
        Intent login = pluginRequest();
        assertEquals(Request.REQUEST_WX_LOGIN, login.getIntExtra(HostPluginConnection.EXTRA_REQUEST, 0));
        assertEquals("wx-app", login.getStringExtra("appId"));
        assertEquals("wx-secret", login.getStringExtra("secret"));

        // A second login right after the first opens no plugin activity; the test name puts the
        // limit at once per three seconds.
        PluginProxy.loginToWx();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Same action and result, but sent without the result permission, so the receiver must not
        // get it.
        app.sendBroadcast(new Intent(app.getPackageName() + HostPluginConnection.ACTION_LOGIN_RESULT)
                .putExtra(HostPluginConnection.EXTRA_RESULT, "{\"code\":\"other-app\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Queues a marker on the GL thread and waits for it. If queued runnables run in order, any
        // Lua call queued by that broadcast has already run before the check below.
        AtomicBoolean glRan = new AtomicBoolean();
        Cocos2dxHelper.runOnGLThread(() -> glRan.set(true));
        waitFor("GL thread", glRan::get);
        assertFalse(Cocos2dxLuaJavaBridge.given.containsKey(31));
        // The permitted answer reaches callback 31 unchanged.
        pluginAnswers(HostPluginConnection.ACTION_LOGIN_RESULT, "{\"code\":\"wx-code\"}");
        assertEquals("{\"code\":\"wx-code\"}", luaGot(31));

        PluginProxy.loginOutWx();
        assertEquals(Request.REQUEST_WX_LOGIN_OUT, pluginRequest().getIntExtra(HostPluginConnection.EXTRA_REQUEST, 0));
    }

    @Test
    public void sharesSendTheirRequestAndResultReachesLua() {
        PluginProxy.init_ShareData("webpage_url=http://127.0.0.1:9/share;shareTitle=Play;shareSummary=Come");
        PluginProxy.setShareResultCallback(41);

        // toTimeline arrives as the string "true" and must become a boolean extra.
        PluginProxy.shareWebPageToWX("/sdcard/com.cxx/share/brand.png", "true");
        Intent wxPage = pluginRequest();
        assertEquals(Request.REQUEST_WX_WEBPAGE_SHARE, wxPage.getIntExtra(HostPluginConnection.EXTRA_REQUEST, 0));
        // The title and URL come from init_ShareData, not from the page given to
        // startPluginService.
        assertEquals("http://127.0.0.1:9/share", wxPage.getStringExtra("webpageUrl"));
        assertEquals("Play", wxPage.getStringExtra("title"));
        assertTrue(wxPage.getBooleanExtra("toTimeline", false));

        PluginProxy.shareImgToWX("/sdcard/shot.png", "false");
        Intent wxImg = pluginRequest();
        assertEquals(Request.REQUEST_WX_IMG_SHARE, wxImg.getIntExtra(HostPluginConnection.EXTRA_REQUEST, 0));
        assertEquals("/sdcard/shot.png", wxImg.getStringExtra("imgPath"));

        PluginProxy.shareWebPageToQQ("/sdcard/thumb.png", "false");
        Intent qqPage = pluginRequest();
        assertEquals(Request.REQUEST_QQ_WEBPAGE_SHARE, qqPage.getIntExtra(HostPluginConnection.EXTRA_REQUEST, 0));
        // QQ requests carry the QQ app id.
        assertEquals("qq-app", qqPage.getStringExtra("appId"));
        assertEquals("Come", qqPage.getStringExtra("summary"));

        PluginProxy.shareImgToQQ("/sdcard/shot.png", "false");
        Intent qqImg = pluginRequest();
        assertEquals(Request.REQUEST_QQ_IMG_SHARE, qqImg.getIntExtra(HostPluginConnection.EXTRA_REQUEST, 0));
        assertEquals("com.rensalia.mi", qqImg.getStringExtra("hostPackageName"));

        // Two quick shares are both sent, unlike login. Their order is not fixed, so the image
        // paths are compared as a set.
        PluginProxy.shareImgToQQ("/sdcard/first.png", "false");
        PluginProxy.shareImgToQQ("/sdcard/second.png", "false");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("both requests", () -> shadowOf(app).getBroadcastIntents().size() == 2);
        Set<String> imgPaths = new HashSet<>();
        for (Intent request : shadowOf(app).getBroadcastIntents()) {
            imgPaths.add(request.getStringExtra("imgPath"));
        }
        assertEquals(new HashSet<>(Arrays.asList("/sdcard/first.png", "/sdcard/second.png")), imgPaths);

        pluginAnswers(HostPluginConnection.ACTION_SHARE_RESULT, "shared");
        assertEquals("shared", luaGot(41));
    }

    @Test
    public void wxPaySendsAmountInFen() {
        // The price "6" must go out as totalFee "600", that is 6 × 100. The order number becomes
        // outTradeNo, the last argument becomes attach, and mchId comes from setup.
        PluginProxy.on_click_wx("", "6", "http://127.0.0.1:9/notify", "order-9", "gold", "p-9");
        Intent pay = pluginRequest();
        assertEquals(Request.REQUEST_WX_PAY, pay.getIntExtra(HostPluginConnection.EXTRA_REQUEST, 0));
        assertEquals("600", pay.getStringExtra("totalFee"));
        assertEquals("order-9", pay.getStringExtra("outTradeNo"));
        assertEquals("p-9", pay.getStringExtra("attach"));
        assertEquals("mch-1", pay.getStringExtra("mchId"));
    }
}
