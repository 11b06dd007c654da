package com.quadania.mobileappsdk.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's user and config store: the config properties plus the login and role fields.
 * Created by IZTLibBase through reflection from its class name.
 */
public class ZTUserInfo extends HashMap<String, String> {
    private static final Map<String, String> props = new HashMap<String, String>();

    public ZTUserInfo() {
    }

    public void set(String key, String value) {
        put(key, value);
    }

    /**
     * Merges loaded config properties; they are also kept apart for getProps.
     */
    public void putAll(Properties properties) {
        for (String key : properties.stringPropertyNames()) {
            put(key, properties.getProperty(key));
            props.put(key, properties.getProperty(key));
        }
    }

    /**
     * @return the config properties loaded so far
     */
    public static Map<String, String> getProps() {
        return props;
    }
}
