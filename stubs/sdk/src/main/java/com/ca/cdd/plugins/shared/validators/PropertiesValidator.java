// Stand-in for the host platform SDK class PropertiesValidator: checks that required inputs are given.
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PropertiesValidator {
    /** Throws when the map is null or the value is missing or blank. */
    public static void validateMissingProperty(Map<String, String> properties, String key) {
        if (properties == null || StringUtils.isBlank(properties.get(key))) {
            throw new PluginMissingInputException(key);
        }
    }
}
