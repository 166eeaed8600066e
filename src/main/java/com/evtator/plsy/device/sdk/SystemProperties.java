package com.evtator.plsy.device.sdk;

import java.lang.reflect.Method;

/**
 * Reads Android's system properties through the hidden android.os.SystemProperties.
 */
public class SystemProperties {

    /**
     * @return the property, def when it is unset, or "unknown" when it can't be read
     */
    public static String get(String key, String def) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return "unknown";
        }
    }
}
