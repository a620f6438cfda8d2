// Stand-in for the host platform SDK class DynamicValuesInput: the body the host posts to a dynamic-values lookup.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DynamicValuesInput {
    private Map<String, String> endPointProperties;
    /** The values already chosen for the service's other inputs, by input name. */
    private Map<String, SerializablePair> pluginServiceContext;

    public Map<String, String> getEndPointProperties() { return endPointProperties; }
    public void setEndPointProperties(Map<String, String> endPointProperties) { this.endPointProperties = endPointProperties; }
    public Map<String, SerializablePair> getPluginServiceContext() { return pluginServiceContext; }
    public void setPluginServiceContext(Map<String, SerializablePair> pluginServiceContext) { this.pluginServiceContext = pluginServiceContext; }
}
