/*
 * Bridges Lua game scripts to the Xiaomi game-center SDK for login, payment, role reporting and
 * exit, and to MiPush for push registration and binding a player to a push token. Lua calls the
 * static methods with strings that ParseParamString splits on ';' into a Hashtable. The methods
 * keep those values in static fields and start SDK calls on the UI thread. Results come back
 * through finishLoginProcess and finishPayProcess, which build JSON and hand it to a Lua function,
 * identified by a callback id, on the GL thread. Every static method relies on onCreate having
 * stored mActivity and the listeners, and MiPush also relies on initThirdSdk having set the
 * request queue and URL parts.
 */
package org.cocos2dx.lua.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import cxx.mobi.tools.LoginInfo;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.account.AccountFileService;
import org.cocos2dx.lua.tools.LuaFuncCallActivity;
import org.cocos2dx.lua.tools.ParseParamString;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdActivity extends LuaFuncCallActivity implements OnLoginProcessListener, OnPayProcessListener{
    /**
     * These are set in onCreate and read by every static entry point called from Lua.
     */
    private static Context mContext;
    private static Activity mActivity;
    private static Handler handler;
    /**
     * -1 means no Lua function is registered, and CallBackForCocos2dx skips any id that is not
     * positive.
     */
    private static int loginCallBackId = -1;
    private static int payCallBackId = -1;
    private static String Appid="";
    private static String Appkey="";
    private static String MipushUrl="";
    private static String AppName="";
    /**
     * This fixed topic is subscribed in initThirdSdk, and MiPush sends it, not its own topic
     * argument, as the topic query parameter.
     */
    private static String channel="13462";
    private static String topic="";
    private static String playId="";
    private static String loginParam="";
    private static OnLoginProcessListener onLoginProcessListener;
    private static OnPayProcessListener onPayProcessListener;
    private static RequestQueue requestQueue;
    /**
     * Set by thirdLoginStatistics and used as the roleId entry in the bundle built by
     * on_pay_third.
     */
    private static String playerid="";
    private static String regId="";
    private static String payment = "";
    private static String wareid = "";
    private static String wareName = "";
    private static String price = "";
    private static String orderId ="";
    private static String transferData= "";
    private static String payParam = "";
    private static String notifyUrl = "";
    /**
     * 动态权限请求Code
     */
    private static final int REQUEST_PERMISSION_CODE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        // The handler holds the activity only weakly, so a message that is still queued does not
        // keep a destroyed activity alive.
        handler = new MyHandler(mActivity);
        // The activity itself serves as both SDK listener, and it is stored statically so the
        // static login and pay methods can pass it.
        onLoginProcessListener=this;
        onPayProcessListener = this;
    }
    static class MyHandler extends Handler {

        private WeakReference<Activity> activityReference;

        MyHandler(Activity activity) {
            activityReference = new WeakReference<Activity>(activity);

        }
        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            ThirdActivity thirdActivity = (ThirdActivity) activityReference.get();

            if (thirdActivity != null) {
                thirdActivity.handleMessage(msg);
            }

        }
    }

    private void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
        }
    }
    /**
     * 支付回调
     * @param callBackId
     */
    public static void setPayStateCallback(int callBackId) {
        payCallBackId = callBackId;
    }
    /**
     * 小米初始化
     * @param strParam
     */
    public static void initThirdSdk(final String strParam) {
        // A null string or a failed parse returns early and keeps the configuration from any
        // earlier call.
        if(strParam == null) return;
        Hashtable<String, String> infoTable = ParseParamString.parse(strParam, ";");
        if(infoTable == null) return;

        // Each key missing from the string sets its field to null.
        Appid = infoTable.get("APP_ID");
        Appkey = infoTable.get("APP_KEY");
        MipushUrl = infoTable.get("MI_PUSH");
        AppName = infoTable.get("APP_NAME");
        MiCommplatform.getInstance().onUserAgreed(mActivity);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
        // Sends MiPush SDK log output to logcat under its own tags, including the throwable when
        // one is given.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                Log.i("newLogger-setTag",tag);
            }

            @Override
            public void log(String content, Throwable t) {
                //content信息 t错误
                Log.i("newLogger-log",content+"---"+t);
            }

            @Override
            public void log(String content) {

                Log.i("newLogger-log",content);
            }

        };
        Logger.setLogger(mActivity,newLogger);

        // MiPush adds its binding requests to this queue, so this method must run before any call
        // to MiPush.
        requestQueue = Volley.newRequestQueue(mActivity);
        // The registration result arrives later in DemoMessageReceiver, which stores the regId
        // that thirdLoginStatistics reads.
        MiPushClient.registerPush(mActivity,Appid,Appkey);
        // Subscribes to the fixed channel topic; its result comes back to DemoMessageReceiver as a
        // subscribe-topic command.
        MiPushClient.subscribe(mActivity,channel,null);
    }

    /**
     * 第三方登录(小米登录)
     */
    //小米登录
    public static void thirdLogin(final String strParam, final int callBackId) {
        // A new call replaces any earlier id, so only the latest login request gets a Lua
        // callback.
        loginCallBackId=callBackId;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK reports the outcome through finishLoginProcess on this activity.
                MiCommplatform.getInstance().miLogin(mActivity,onLoginProcessListener); //含调用登录回调
            }
        });
    }

    /**
     * 小米支付
     */
    public static void on_pay_third(String strParam){
        Hashtable<String, String> infoTable = ParseParamString.parse(strParam, ";");
        if(infoTable == null) return;
        // The order fields are kept in statics so that PayResult can include payment in its reply
        // later.
        payment = infoTable.get("payment");
        wareid = infoTable.get("wareId");
        wareName = infoTable.get("wareName");
        price = infoTable.get("price");
        playId = infoTable.get("playerId");
        orderId = infoTable.get("orderId");
        transferData = infoTable.get("tranFerData");
        notifyUrl = infoTable.get("notifyUrl");
        final MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderId); //订单号唯一
        miBuyInfo.setCpUserInfo(transferData); //开发者信息
        // The price must be an integer string, for example "600" gives an amount of 600; a missing
        // or non-numeric price throws NumberFormatException before any SDK call.
        miBuyInfo.setAmount(Integer.parseInt(price));
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", "0");
        mBundle.putString("vip", "0");
        mBundle.putString("lv", "0");
        mBundle.putString("partyName", "无");
        mBundle.putString("roleName", "无");
        mBundle.putString("roleId", playerid);
        mBundle.putString("serverName", "无⼼");
        Log.i("TAG",payment+ "--"+wareid+ "--"+wareName+ "--"+price+ "--"+playId+ "--"+orderId+
                "--"+transferData+ "--"+notifyUrl);
        Log.i("TAG",miBuyInfo.toString()+"---");
        // The SDK reports the outcome through finishPayProcess.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //在线支付
                MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, onPayProcessListener);
            }
        });

    }

    /*
     *统计接口
     */
    public static void extra_interface(final String param)
    {
        if(param == null) return ;
        Hashtable<String, String> infoTable = ParseParamString.parse(param, ";");
        if(infoTable == null) return ;
        String playerId = infoTable.get("playerId");
        String gitCode = infoTable.get("gitCode");
        // Bugly attaches the player id and the gitVersion value to later crash reports, and a
        // missing key passes null.
        CrashReport.setUserId(playerId);
        CrashReport.putUserData(mContext, "gitVersion", gitCode);
    }
    /**
     * 实名认证
     */
    public static void extra_interface_with_callback(String param, int callbackId)
    {

        if(param == null) return ;
        Hashtable<String, String> infoTable = ParseParamString.parse(param, ";");
        if(infoTable == null) return ;
        if(infoTable.containsKey("extraIntent")) {
            String extraName = infoTable.get("extraIntent");
            if(extraName == null) return;
            if (extraName.equals("realName")) {
            }
        }
    }
    /**
     * @param param
     * 第三方SDK----角色登陆统计
     */
    public static void thirdLoginStatistics(String param) {
        if(param == null) return;
        Hashtable<String, String> infoTable = ParseParamString.parse(param, ";");
        if(infoTable == null) return;
        // The id is kept in the static playerid, which on_pay_third later reads.
        playerid = infoTable.get("playerId");
        RoleData roleData = new RoleData();
        // The level is fixed at "1", every other field gets the player id, and unlike the
        // registration path no role id is set.
        roleData.setLevel("1");
        roleData.setRoleName(playerid);
        roleData.setServerId(playerid);
        roleData.setServerName(playerid);
        roleData.setZoneId(playerid);
        roleData.setZoneName(playerid);
        MiCommplatform.getInstance().submitRoleData(mActivity, roleData);

        // A regId exists only after DemoMessageReceiver has seen a successful register result, so
        // a login before that skips the push binding.
        regId = DemoMessageReceiver.getmRegId();
        topic = DemoMessageReceiver.getmTopic();
        if (!TextUtils.isEmpty(regId)){
            MiPush(regId,playerid,topic);
            Log.i("Tag--Mipush--reid",regId+"---"+topic);
        }
    }
    /**
     * @param param
     * 第三方SDK----角色注册统计
     */
    public static void thirdRegisterStatistics(String param) {
        if(param == null) return;
        Hashtable<String, String> infoTable = ParseParamString.parse(param, ";");
        if(infoTable == null) return;
        // This local variable shadows the static playerid, so registration does not change the
        // value that on_pay_third reads.
        String playerid = infoTable.get("playerId");
        RoleData roleData = new RoleData();
        roleData.setLevel("1");
        roleData.setRoleId(playerid);
        roleData.setRoleName(playerid);
        roleData.setServerId(playerid);
        roleData.setServerName(playerid);
        roleData.setZoneId(playerid);
        roleData.setZoneName(playerid);
        MiCommplatform.getInstance().submitRoleData(mActivity, roleData);
    }
    /**
     * 第三方SDK----支付统计
     */
    public static void thirdPayStatistics(String param){
        if(param == null) return;
        Hashtable<String, String> infoTable = ParseParamString.parse(param, ";");
        if(infoTable == null) return;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 登录结果回调
     */
    private static void loginResult(String openid, String token, String result,String info){
        // Builds a JSON object with the keys openid, token, result and msg, where result is "0"
        // for success and "1" otherwise; on success openid is the account uid and token is the
        // session id.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("openid", openid);
            jsonObj.put("token", token);
            jsonObj.put("result", result);
            jsonObj.put("msg", info);
            loginParam = jsonObj.toString();
            Log.e("loginParam", ""+loginParam);
            CallBackForCocos2dx(loginParam,loginCallBackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 支付回调
     */
    public static void PayResult(String errCode){
        String payResult;
        // "0" maps to success and "-2" to cancelled, and any other code falls to the
        // unknown-status text; finishPayProcess passes only "0" or "-2".
        if ("0".equals(errCode)){
            payResult = "支付成功";
        }else if ("-2".equals(errCode)) {
            payResult = "支付取消";
        }else {
            payResult="未知状态";
        }
        JSONObject jsonObj = new JSONObject();
        try {
            // payment still holds the value from the most recent on_pay_third call.
            jsonObj.put("Payment",payment);
            jsonObj.put("ErrCode", errCode);//返回状态码为错误码
            jsonObj.put("Result", payResult);
            payParam = jsonObj.toString();
            Log.e("支付结果",payParam);
            CallBackForCocos2dx(payParam,payCallBackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * CallBack
     */
    private static void CallBackForCocos2dx(final String param, final int callBackId){
        // The Lua bridge is called on the Cocos2d-x GL thread, where the Lua state runs, instead
        // of on the calling SDK or UI thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(callBackId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBackId, param);
                    // The Lua function is released after a single call, so Lua must register a new
                    // callback id before the next login or payment.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callBackId);
                }
            }
        });
    }

    /**
     * 设置回调
     * @param callBackId
     */
    public static void setThirdLoginCallback(int callBackId) {
        loginCallBackId = callBackId;
        Log.e("登录回调", ""+loginCallBackId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 登录回调
     * @param code
     * @param miAccountInfo
     */
    @Override
    public void finishLoginProcess(int code, final MiAccountInfo miAccountInfo) {
        // Codes -102 and -12 both report result "1" and differ only in the message text; -18006
        // and any unlisted code send nothing to Lua.
        switch (code) {
            case -18006:
                break;
            case -102: // 登录失败
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginResult("", "", "1","登录失败");
                    }
                });
                break;
            case 0: // 登录成功
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginResult(miAccountInfo.getUid(), miAccountInfo.getSessionId(), "0","登录成功");
                    }
                });

                break;
            case -12: // 取消登录
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginResult("", "", "1","取消登录");
                    }
                });


                break;
        }
    }

    /**
     * 支付回调
     * @param code
     */
    @Override
    public void finishPayProcess(int code) {

        // -102 and -18003 are both reported as "-2" (cancelled), 0 is reported as success, and -12
        // or any other code sends no reply.
        if ( code == -102 ){
            // 登录失败
            PayResult("-2");
        }
        else if ( code == -12 ){

        }
        else if ( code == 0 ){
            // 购买完成
            PayResult("0");

        }
        else if ( code == -18003){

            PayResult("-2");
        }
        Log.i("TAG","arg0---"+code);
    }
    /**
     * 退出游戏
     */
    public static void thirdExitGame() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only exit code 10001 ends the process; any other code returns and the game keeps
                // running.
                MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {

                    @Override
                    public void onExit(int code) {
                        //返回码为10001，游戏退出。
                        if (code == 10001)
                            // 退出当前游戏
                        {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }
        });
    }

    /**
     * File names handed to initShareFolder once the permission request returns.
     */
    public static final String[] FIXED_SHARE_IMGS = {
            "brand.png"
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Both branches run the same setup, so account loading and share-folder setup happen
        // whenever this request returns, whatever grantResults holds.
        if (requestCode == REQUEST_PERMISSION_CODE){
            if(grantResults.length > 0) {
                accFileService = new AccountFileService(mActivity);
                readSdcardAccount();

                LoginInfo.init(mActivity);
                //host包初始化分享图片
                initShareFolder(FIXED_SHARE_IMGS);
            } else{
                accFileService = new AccountFileService(mActivity);
                readSdcardAccount();

                LoginInfo.init(mActivity);
                //host包初始化分享图片
                initShareFolder(FIXED_SHARE_IMGS);
            }
        }
    }

    /**
     * 小米推送
     *  @param token
     * @param playId
     * @param topic
     */
    public static void MiPush(final String token,final String playId,final String topic){
        // A null or empty token skips the request, so no player is bound until registration has
        // succeeded.
        if (!TextUtils.isEmpty(token)){
            String url = "";
            try {
                // Any exception here, including a null AppName, Appid or playId, is caught and
                // leaves url as an empty string.
                String channelCode= URLEncoder.encode(AppName,"utf-8");
                String appId = URLEncoder.encode(Appid,"utf-8");
                //将玩家ID编码
                String p_id = URLEncoder.encode(playId,"utf-8");
                String subTopic = URLEncoder.encode(channel,"utf-8");

                // MipushUrl is used as a plain prefix, so its MI_PUSH value must already end with
                // the query separator; the token is appended without encoding, while the other
                // values are URL-encoded.
                url = MipushUrl+"channel="+ channelCode+"&appid="+appId +"&token="+token+"&playerId="+p_id+ "&topic="+subTopic;
            } catch (Exception e) {
            }
            Log.i("TAG--MIpush",url);
            // The response and any error are ignored, so a failed binding is not retried and is
            // not reported to Lua.
            StringRequest request = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {

                @Override
                public void onResponse(String s) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            requestQueue.add(request);
        }


    }
}
