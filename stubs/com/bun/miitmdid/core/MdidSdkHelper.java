// Stand-in for the device-ID (MSA OAID) SDK: by default reports "device not supported"
// (1008612) and calls nothing; a test may set another result with setResult.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    private static int resultCode = 1008612;
    private static IdSupplier supplier;

    /** Test hook: InitSdk returns code; for 1008614 it also calls the listener with supplier. */
    public static synchronized void setResult(int code, IdSupplier idSupplier) {
        resultCode = code;
        supplier = idSupplier;
    }

    public static int InitSdk(Context ctx, boolean isLogOn, IIdentifierListener listener) {
        int code;
        IdSupplier s;
        synchronized (MdidSdkHelper.class) {
            code = resultCode;
            s = supplier;
        }
        if (code == 1008614 && listener != null) {
            listener.OnSupport(s != null, s);
        }
        return code;
    }
}
