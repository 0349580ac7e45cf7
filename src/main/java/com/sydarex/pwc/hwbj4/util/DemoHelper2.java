/*
 * Asks the MdidSdkHelper SDK for device identifiers and reports the outcome through an
 * AppIdsUpdater. getDeviceIds starts InitSdk with this object as the listener and turns a
 * synchronous failure code into an OnFaild message. For 1008614, the answer arrives later in
 * OnSupport, which passes only the OAID to OnIdsAvalid, or calls OnFaild when no IdSupplier is
 * given.
 */
package com.sydarex.pwc.hwbj4.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class DemoHelper2 implements IIdentifierListener {
    public static final String TAG = "DemoHelper2";
    //callBack是一个接口 用于回调OAID信息
    public AppIdsUpdater _listener;

    public DemoHelper2(AppIdsUpdater callback) {
        _listener = callback;
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        if (idSupplier == null) {
            if (_listener != null) {
                _listener.OnFaild("不支持");
            }
            return;
        }
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(b ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");

        if (_listener != null) {
            // Only the OAID is forwarded; the support flag b, VAID and AAID go no further.
            _listener.OnIdsAvalid(oaid);
        }
    }

    /**
     * 获取oaid值
     */
    public void getDeviceIds(Context cxt) {
        Log.i(TAG, "getDeviceIds: ");
        // If InitSdk throws, the call is reported as a reflection error (1008615).
        int code = 0;
        try {
            code = CallFromReflect(cxt);
        } catch (Exception e) {
            code = 1008615;
        }
        // Any code not matched below, including 1008614, produces no callback from this method.
        if (code == 1008612) {
            //不支持的设备
            if (_listener != null) {
                _listener.OnFaild("不支持的设备");
            }
        } else if (code == 1008613) {
            //加载配置文件出错
            if (_listener != null) {
                _listener.OnFaild("加载配置文件出错");
            }
        } else if (code == 1008611) {
            //不支持的设备厂商
            if (_listener != null) {
                _listener.OnFaild("不支持的设备厂商");
            }
        } else if (code == 1008614) {
            //结果会在回调中返回
        } else if (code == 1008615) {
            //反射调用出错
            if (_listener != null) {
                _listener.OnFaild("反射调用出错");
            }

        }
    }



    public  interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
        void OnFaild(@NonNull String msg);
    }

}
