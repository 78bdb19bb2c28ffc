package com.evletix.mzsdk;

import java.util.Properties;

/**
 * The values of assets/developer_config.properties.
 */
public class SDKParams extends Properties {

    /** The value under key, or null when there is none. */
    public String getString(String key) {
        return getProperty(key);
    }

    /** The value under key as an int, or 0 when there is none. */
    public int getInt(String key) {
        String value = getProperty(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
