/*
 * Stand-in for the Xiaomi game center SDK (sign-in and billing), which no registry serves. Not the SDK.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
