/*
 * Sends login, logout, share and pay requests to a separate plugin app and routes its answers back
 * to Lua. Each public request method builds an Intent with newRequest, which newShare and
 * newWebPageShare extend, and passes it to sendRequest, which hands it to
 * LuaFuncCallActivity.goto_wx_Plugin. Answers come back as broadcasts. One ResultReceiver for
 * login and one for share, each created on its first register call, forwards the result string to
 * a Lua callback on the GL thread. The matching register method has to run before the plugin
 * answers, or the broadcast reaches no receiver.
 */
package org.cocos2dx.lua.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.tools.LuaFuncCallActivity;

/**
 * 与插件App(微信、QQ的登录、分享和支付)的连接: 请求以广播发给插件, 插件以广播回传结果
 */
public class HostPluginConnection {
    /**
     * Not final: PluginTest expects LuaFuncCallActivity.initNewPlugin to set it from
     * plugin_package_name. Each request reads it when the request is built, so a change affects
     * only later requests.
     */
    public static String PLUGIN_PACKAGE_NAME = "cxx.com.yybrnn";
    /**
     * Has no default here; PluginTest expects initNewPlugin to set it from plugin_file_name.
     */
    public static String PLUGIN_FILE_NAME;
    public static String PLUGIN_ACTIVITY_PATH = "cxx.com.yybrnn.PluginActivity";

    //插件包名 + ACTION_REQUEST: 发给插件的请求, 带请求码 EXTRA_REQUEST
    public static final String ACTION_REQUEST = ".plugin.REQUEST";
    //主包包名 + ACTION_*_RESULT: 插件回传的结果, 带 EXTRA_RESULT
    public static final String ACTION_LOGIN_RESULT = ".plugin.LOGIN_RESULT";
    public static final String ACTION_SHARE_RESULT = ".plugin.SHARE_RESULT";
    //主包包名 + PERMISSION_RESULT: 回传结果的插件须持有的签名级权限
    public static final String PERMISSION_RESULT = ".permission.PLUGIN_RESULT";
    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_RESULT = "result";

    private Activity activity;
    /**
     * Sent with every request as the pluginServiceVersion extra.
     */
    private int pluginServiceVersion;
    /**
     * Null until the first registerLoginResultReceiver call, then reused by every later call.
     */
    private ResultReceiver loginResultReceiver;
    private ResultReceiver shareResultReceiver;

    public HostPluginConnection(Activity activity, int pluginServiceVersion) {
        this.activity = activity;
        this.pluginServiceVersion = pluginServiceVersion;
    }

    public void loginWx(String appId, String secret) {
        sendRequest(newRequest(Request.REQUEST_WX_LOGIN)
                .putExtra("appId", appId)
                .putExtra("secret", secret));
    }

    public void loginOutWx() {
        sendRequest(newRequest(Request.REQUEST_WX_LOGIN_OUT));
    }

    /**
     * The request carries appId, toTimeline and hostPackageName from newShare, plus thumbPath,
     * webpageUrl, title and summary.
     */
    public void shareWebPageToWX(String appId, String thumbPath, String webpageUrl, String title, String summary
            , boolean toTimeline, String hostPackageName) {
        sendRequest(newWebPageShare(Request.REQUEST_WX_WEBPAGE_SHARE, appId, thumbPath, webpageUrl, title, summary
                , toTimeline, hostPackageName));
    }

    public void shareImgToWX(String appId, String imgPath, boolean toTimeline, String hostPackageName) {
        sendRequest(newShare(Request.REQUEST_WX_IMG_SHARE, appId, toTimeline, hostPackageName)
                .putExtra("imgPath", imgPath));
    }

    /**
     * Takes title before webpageUrl, unlike shareWebPageToWX. The arguments are reordered into
     * newWebPageShare's order, so both services put the same values under the same extra keys.
     */
    public void shareWebPageToQQ(String qqAppId, String title, String webpageUrl, String summary, String thumbPath
            , boolean toTimeline, String hostPackageName) {
        sendRequest(newWebPageShare(Request.REQUEST_QQ_WEBPAGE_SHARE, qqAppId, thumbPath, webpageUrl, title, summary
                , toTimeline, hostPackageName));
    }

    public void shareImgToQQ(String qqAppId, String imgPath, boolean toTimeline, String hostPackageName) {
        sendRequest(newShare(Request.REQUEST_QQ_IMG_SHARE, qqAppId, toTimeline, hostPackageName)
                .putExtra("imgPath", imgPath));
    }

    /**
     * Every value goes out as an unchanged string extra. PluginTest expects the caller to supply
     * totalFee already in fen, e.g. a price of 6 arrives here as "600".
     */
    public void payByWX(String appId, String mchId, String apiKey, String attach, String body, String outTradeNo
            , String notifyUrl, String totalFee) {
        sendRequest(newRequest(Request.REQUEST_WX_PAY)
                .putExtra("appId", appId)
                .putExtra("mchId", mchId)
                .putExtra("apiKey", apiKey)
                .putExtra("attach", attach)
                .putExtra("body", body)
                .putExtra("outTradeNo", outTradeNo)
                .putExtra("notifyUrl", notifyUrl)
                .putExtra("totalFee", totalFee));
    }

    public void registerLoginResultReceiver(int luaCallbackId) {
        loginResultReceiver = registerResultReceiver(loginResultReceiver, ACTION_LOGIN_RESULT, luaCallbackId);
    }

    public void registerShareResultReceiver(int luaCallbackId) {
        shareResultReceiver = registerResultReceiver(shareResultReceiver, ACTION_SHARE_RESULT, luaCallbackId);
    }

    /**
     * Registers only on the first call. It uses the host-package action, e.g. the host package
     * plus ".plugin.LOGIN_RESULT", and requires the host's result permission, so the platform
     * delivers only broadcasts from senders that hold it. Later calls keep that registration and
     * only swap the callback id, so one result never reaches several stacked receivers.
     */
    private ResultReceiver registerResultReceiver(ResultReceiver receiver, String action, int luaCallbackId) {
        if (receiver == null) {
            receiver = new ResultReceiver();
            activity.registerReceiver(receiver, new IntentFilter(activity.getPackageName() + action)
                    , activity.getPackageName() + PERMISSION_RESULT, null);
        }
        receiver.luaCallbackId = luaCallbackId;
        return receiver;
    }

    /**
     * The action is the plugin package plus ACTION_REQUEST, e.g. "cxx.com.plugin" gives
     * "cxx.com.plugin.plugin.REQUEST". setPackage limits delivery to the plugin's package, and the
     * request code and service version travel as extras.
     */
    private Intent newRequest(int requestCode) {
        return new Intent(PLUGIN_PACKAGE_NAME + ACTION_REQUEST)
                .setPackage(PLUGIN_PACKAGE_NAME)
                .putExtra(EXTRA_REQUEST, requestCode)
                .putExtra("pluginServiceVersion", pluginServiceVersion);
    }

    private Intent newShare(int requestCode, String appId, boolean toTimeline, String hostPackageName) {
        return newRequest(requestCode)
                .putExtra("appId", appId)
                .putExtra("toTimeline", toTimeline)
                .putExtra("hostPackageName", hostPackageName);
    }

    private Intent newWebPageShare(int requestCode, String appId, String thumbPath, String webpageUrl, String title
            , String summary, boolean toTimeline, String hostPackageName) {
        return newShare(requestCode, appId, toTimeline, hostPackageName)
                .putExtra("thumbPath", thumbPath)
                .putExtra("webpageUrl", webpageUrl)
                .putExtra("title", title)
                .putExtra("summary", summary);
    }

    private void sendRequest(Intent request) {
        // Logs the request code, or 0 if the extra is missing.
        Log.i("HostPluginConnection", "request " + request.getIntExtra(EXTRA_REQUEST, 0));
        // PluginTest expects this to start the plugin's PluginActivity and then deliver the intent
        // to the plugin as a broadcast.
        LuaFuncCallActivity.goto_wx_Plugin(request);
    }

    //插件回传的结果交给Lua
    private static class ResultReceiver extends BroadcastReceiver {
        private int luaCallbackId;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the id now because a later register call may change the field before the GL
            // runnable runs. The result goes to the callback that was set when it arrived.
            final int callbackId = luaCallbackId;
            // Null if the plugin sent no result extra; that null is passed on to Lua.
            final String result = intent.getStringExtra(EXTRA_RESULT);
            // Lua is called on the GL thread, so the call is queued there instead of being made on
            // the thread that runs onReceive.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, result);
                }
            });
        }
    }
}
