/*
 * Stand-in for the Xiaomi game center SDK (sign-in and billing), which no registry serves. Not the SDK.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Init makes the platform. The player has not signed in (login answers -12, cancelled) unless a test
 * calls signIn, or answerLoginFailed (login and pay answer -102, failed), and nothing is paid
 * (pay answers -18003) unless a test calls answerPaid. Exit is confirmed (10001).
 */
public class MiCommplatform {
    private static MiCommplatform instance;

    public final List<RoleData> submittedRoleData = new ArrayList<>();
    private MiAccountInfo account;
    private int loginCode = -12;
    private int payCode = -18003;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform();
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void signIn(MiAccountInfo account) {
        this.account = account;
        loginCode = 0;
    }

    public void answerLoginFailed() {
        loginCode = -102;
    }

    public void answerPaid() {
        payCode = 0;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(loginCode == -102 ? loginCode : payCode);
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        submittedRoleData.add(roleData);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
