// Stand-in for the host platform SDK class ExternalContentSourceInput: the body the host posts to the content source.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalContentSourceInput {
    private Map<String, String> endPointProperties;
    private Map<String, String> contentSourceProperties;
    /** Always a mutable map, since the services put into it. */
    private Map<String, String> executionContext = new HashMap<>();
    /** The content ids whose parents are requested (contents/parents). */
    private List<String> contentItems;

    public Map<String, String> getEndPointProperties() { return endPointProperties; }
    public void setEndPointProperties(Map<String, String> endPointProperties) { this.endPointProperties = endPointProperties; }
    public Map<String, String> getContentSourceProperties() { return contentSourceProperties; }
    public void setContentSourceProperties(Map<String, String> contentSourceProperties) { this.contentSourceProperties = contentSourceProperties; }
    public Map<String, String> getExecutionContext() { return executionContext; }

    public void setExecutionContext(Map<String, String> executionContext) {
        this.executionContext = executionContext == null ? new HashMap<>() : new HashMap<>(executionContext);
    }

    public List<String> getContentItems() { return contentItems; }
    public void setContentItems(List<String> contentItems) { this.contentItems = contentItems; }
}
