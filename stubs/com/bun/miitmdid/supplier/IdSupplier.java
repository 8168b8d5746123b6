/*
 * Stand-in for the MSA OAID SDK (a device identifier service), which no registry serves. Not the SDK.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
