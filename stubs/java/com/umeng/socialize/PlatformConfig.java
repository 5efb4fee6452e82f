/*
 * Stand-in for umeng's platform keys (a sign-in and share service, not rebuilt here): it keeps
 * the keys it is given and nothing more.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    public static final Map<String, String> keys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put("weixin", appId);
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        keys.put("sina", key);
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("qq", appId);
    }
}
