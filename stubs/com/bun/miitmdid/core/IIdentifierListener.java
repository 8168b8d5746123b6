/*
 * Stand-in for the MSA OAID SDK (a device identifier service), which no registry serves. Not the SDK.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
