// Stand-in for the ad/config SDK's remote parameters: a process-wide map a test can fill.
package com.bafenyi.zh.bafenyilib.config;

import java.util.HashMap;
import java.util.Map;

public class BFYConfig {
    private static final Map<String, String> PARAMS = new HashMap<>();

    public static synchronized String getOtherParamsForKey(String key, String def) {
        String v = PARAMS.get(key);
        return v != null ? v : def;
    }

    /** Test hook: sets a remote parameter (null removes it). */
    public static synchronized void setOtherParamsForKey(String key, String value) {
        if (value == null) {
            PARAMS.remove(key);
        } else {
            PARAMS.put(key, value);
        }
    }

    public static String getAdServer() {
        return "";
    }
}
