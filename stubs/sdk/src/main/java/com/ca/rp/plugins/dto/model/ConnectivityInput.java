// Stand-in for the host platform SDK class ConnectivityInput: the body the host posts to the connectivity test.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectivityInput {
    private Map<String, String> endPointProperties;

    public Map<String, String> getEndPointProperties() { return endPointProperties; }
    public void setEndPointProperties(Map<String, String> endPointProperties) { this.endPointProperties = endPointProperties; }
}
