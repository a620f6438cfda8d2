// Stand-in for the host platform SDK class PropertyUtils: reads the plug-in settings.
package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.properties.BasePropertiesHolder;

public class PropertyUtils {
    private static final PropertyUtils INSTANCE = new PropertyUtils();

    public static PropertyUtils getInstance() {
        return INSTANCE;
    }

    /** The setting loaded by BasePropertiesHolder, or defaultValue when it is not set. */
    public String getProperty(String key, String defaultValue) {
        return BasePropertiesHolder.getInstance().getProperty(key, defaultValue);
    }
}
