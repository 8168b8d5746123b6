/*
 * Calls ThirdActivity and BaseActivity the way the Lua script does. It checks device info, push
 * setup, Xiaomi login and pay results sent to Lua, role statistics, crash-report user data and
 * process exit. The answers MiCommplatform's instance should give are set before each call, and
 * Lua results are read with luaGot.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import cxx.mobi.tools.LoginInfo;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.thirdsdk.DemoMessageReceiver;
import org.cocos2dx.lua.thirdsdk.ThirdActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Device info and the Xiaomi SDK as the Lua script calls them. */
public class ThirdActivityTest extends GameTest {

    @Test
    public void phoneInfoHasOaidAndImeiOnlyWhenPhoneStateIsGranted() throws Exception {
        // LoginInfo.init is called again after each change because getPhoneInfo reports what init
        // gathered.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        LoginInfo.init(activity);
        JSONObject info = new JSONObject(BaseActivity.getPhoneInfo());
        // Without READ_PHONE_STATE, the device field is NO_IMEI.
        assertEquals("NO_IMEI", info.getString("device"));
        assertEquals("a1b2c3", info.getString("androidId"));
        String oaid = info.getString("oaid");
        assertTrue(oaid.length() > 0);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        LoginInfo.init(activity);
        info = new JSONObject(BaseActivity.getPhoneInfo());
        assertEquals("864000000000001", info.getString("device"));
        // The oaid is expected to change once the Android id changes.
        assertNotEquals(oaid, info.getString("oaid"));
    }

    @Test
    public void initThirdSdkRegistersPushAndSubscribesChannelTopic() {
        DemoMessageReceiver.mRegId = null;
        DemoMessageReceiver.mTopic = null;
        // The config is semicolon-separated key=value pairs.
        ThirdActivity.initThirdSdk("APP_ID=2882303761517;APP_KEY=5601750;MI_PUSH=http://127.0.0.1:9/push?;APP_NAME=mi");
        waitFor("push registration", () -> DemoMessageReceiver.getmRegId() != null);
        // Push registration must be followed by subscribing to this topic.
        waitFor("channel topic", () -> "13462".equals(DemoMessageReceiver.getmTopic()));
    }

    @Test
    public void loginCancelledGivesOneAndSignedInGivesAccount() throws Exception {
        ThirdActivity.setThirdLoginCallback(11);
        // With no one signed in, login answers result "1" and callback 11 is released.
        ThirdActivity.thirdLogin("", 11);
        JSONObject cancelled = new JSONObject(luaGot(11));
        assertEquals("1", cancelled.getString("result"));
        assertTrue(Cocos2dxLuaJavaBridge.released.contains(11));

        // Makes the SDK answer the next login with failure, which also gives "1".
        MiCommplatform.getInstance().answerLoginFailed();
        ThirdActivity.thirdLogin("", 13);
        assertEquals("1", new JSONObject(luaGot(13)).getString("result"));

        // A signed-in account gives result "0", with its uid as openid and its session as token.
        MiCommplatform.getInstance().signIn(new MiAccountInfo("uid-42", "session-42"));
        ThirdActivity.thirdLogin("", 12);
        JSONObject signedIn = new JSONObject(luaGot(12));
        assertEquals("0", signedIn.getString("result"));
        assertEquals("uid-42", signedIn.getString("openid"));
        assertEquals("session-42", signedIn.getString("token"));
    }

    @Test
    public void payUnpaidGivesMinusTwoAndPaidGivesZero() throws Exception {
        String order = "payment=mi;wareId=w1;wareName=gold;price=6;playerId=p1;orderId=o1;tranFerData=t;notifyUrl=http://127.0.0.1:9/n";
        // Each pay uses a new callback id. The bridge record is cleared only before each test, so
        // an old answer would otherwise satisfy luaGot.
        ThirdActivity.setPayStateCallback(21);
        ThirdActivity.on_pay_third(order);
        JSONObject unpaid = new JSONObject(luaGot(21));
        // An unpaid order gives ErrCode "-2", and Payment echoes the order's payment field.
        assertEquals("-2", unpaid.getString("ErrCode"));
        assertEquals("mi", unpaid.getString("Payment"));

        MiCommplatform.getInstance().answerPaid();
        ThirdActivity.setPayStateCallback(22);
        ThirdActivity.on_pay_third(order);
        assertEquals("0", new JSONObject(luaGot(22)).getString("ErrCode"));

        // A login failure during pay also gives "-2".
        MiCommplatform.getInstance().answerLoginFailed();
        ThirdActivity.setPayStateCallback(23);
        ThirdActivity.on_pay_third(order);
        assertEquals("-2", new JSONObject(luaGot(23)).getString("ErrCode"));
    }

    @Test
    public void loginAndRegisterStatisticsSubmitRoleData() {
        ThirdActivity.thirdLoginStatistics("playerId=p-login");
        ThirdActivity.thirdRegisterStatistics("playerId=p-register");
        // Both statistics calls submit role data in call order, with the player id as role name or
        // role id.
        assertEquals(2, MiCommplatform.getInstance().submittedRoleData.size());
        assertTrue(MiCommplatform.getInstance().submittedRoleData.get(0).toString().contains("roleName=p-login"));
        assertTrue(MiCommplatform.getInstance().submittedRoleData.get(1).toString().contains("roleId=p-register"));
    }

    @Test
    public void extraInterfaceSetsCrashReportUserData() {
        // playerId becomes the crash-report user id, and gitCode becomes the gitVersion user data.
        ThirdActivity.extra_interface("playerId=p-99;gitCode=abc123");
        assertEquals("p-99", CrashReport.getUserId());
        assertEquals("abc123", CrashReport.getUserData(app, "gitVersion"));
    }

    @Test
    public void exitGameEndsTheProcess() {
        ThirdActivity.thirdExitGame();
        // Polled, since the process may be killed after the call returns.
        waitFor("process ended", () -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
