// Stand-in for the host platform SDK class PluginJsonObjectMapper: the shared JSON mapper.
package com.ca.rp.plugins.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class PluginJsonObjectMapper {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    public static ObjectMapper getJsonObjectMapper() {
        return MAPPER;
    }
}
