/*
 * Stand-in for the Xiaomi game center SDK (sign-in and billing), which no registry serves. Not the SDK.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
