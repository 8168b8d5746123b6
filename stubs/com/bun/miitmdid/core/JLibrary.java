/*
 * Stand-in for the MSA OAID SDK (a device identifier service), which no registry serves. Not the SDK.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
        // the SDK loads its native library here; the stand-in has none
    }
}
