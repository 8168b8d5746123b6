/*
 * Stand-in for the MSA OAID SDK (a device identifier service), which no registry serves. Not the SDK.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

/**
 * Every device is supported; its OAID is made from its ANDROID_ID.
 */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
