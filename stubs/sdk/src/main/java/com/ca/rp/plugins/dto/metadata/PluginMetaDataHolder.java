// Stand-in for the host platform SDK class PluginMetaDataHolder: the plug-in manifest (manifest.json).
package com.ca.rp.plugins.dto.metadata;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain data, read from and written as manifest.json through its public fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginMetaDataHolder {
    public String name;
    public String displayName;
    public String description;
    public String version;
    public String iconUrl;
    public EndpointTemplate endpointTemplate;
    public List<Service> services = new ArrayList<>();

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class EndpointTemplate {
        public String name;
        public String displayName;
        public String connectivityTestUrl;
        public List<Parameter> properties = new ArrayList<>();
    }

    /** type: task, contentSource or dynamicValues. */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Service {
        public String name;
        public String displayName;
        public String description;
        public String url;
        public String type;
        public List<Parameter> inputParameters = new ArrayList<>();
        public List<Parameter> outputParameters = new ArrayList<>();
    }

    /** type: string, text, password, boolean, number, date, json or select (one of possibleValues). */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Parameter {
        public String name;
        public String displayName;
        public String description;
        public String type;
        public boolean required;
        public String defaultValue;
        public List<String> possibleValues;
        /** The dynamic-values service url that offers values for this parameter. */
        public String dynamicValuesUrl;
    }
}
