/*
 * Stand-in for the Xiaomi game center SDK (sign-in and billing), which no registry serves. Not the SDK.
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> list, int code);

    void onMiSplashEnd();
}
