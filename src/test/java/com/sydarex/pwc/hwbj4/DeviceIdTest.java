/*
 * Checks the device-ID lookup two ways. A fresh App.onCreate must log a start line and the failure
 * text under the "App" tag, and DemoHelper2 must turn each preset result code and supplier into
 * exactly one callback. answer collects every callback into a list, so an extra or missing call
 * fails the equality.
 */
package com.sydarex.pwc.hwbj4;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.sydarex.pwc.hwbj4.util.DemoHelper2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DeviceIdTest extends AppTestBase {

    @After
    public void restoreDefaultAnswer() {
        // Puts back the code that resetApp sets, so a code set by answer does not carry into later
        // tests.
        MdidSdkHelper.setResult(1008612, null);
    }

    @Test
    public void startRequestsDeviceIdAndLogsTheAnswer() {
        ShadowLog.clear();
        // onCreate runs again on the already created application, so after ShadowLog.clear the log
        // holds only this start's lines.
        RuntimeEnvironment.getApplication().onCreate();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("app started", "oaid failed: 不支持的设备"), logged);
    }

    @Test
    public void deviceIdHelperReportsEachAnswer() {
        IdSupplier supplier = new IdSupplier() {
            public String getOAID() {
                return "oaid-42";
            }

            public String getVAID() {
                return "vaid";
            }

            public String getAAID() {
                return "aaid";
            }
        };
        assertEquals(Collections.singletonList("id oaid-42"), answer(1008614, supplier));
        // With a supplier missing, the same code reports a failure instead of an id.
        assertEquals(Collections.singletonList("failed 不支持"), answer(1008614, null));
        assertEquals(Collections.singletonList("failed 不支持的设备厂商"), answer(1008611, supplier));
        assertEquals(Collections.singletonList("failed 加载配置文件出错"), answer(1008613, supplier));
        assertEquals(Collections.singletonList("failed 反射调用出错"), answer(1008615, supplier));
        // This code gets no callback at all, so the list stays empty.
        assertEquals(Collections.emptyList(), answer(1008616, supplier));
    }

    private static List<String> answer(int code, IdSupplier supplier) {
        MdidSdkHelper.setResult(code, supplier);
        List<String> answers = new ArrayList<>();
        new DemoHelper2(new DemoHelper2.AppIdsUpdater() {
            public void OnIdsAvalid(String ids) {
                answers.add("id " + ids);
            }

            public void OnFaild(String msg) {
                answers.add("failed " + msg);
            }
        }).getDeviceIds(RuntimeEnvironment.getApplication());
        return answers;
    }
}
