// Stand-in for the device-ID (MSA OAID) SDK: supplier of device ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
