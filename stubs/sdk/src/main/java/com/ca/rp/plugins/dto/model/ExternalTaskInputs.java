// Stand-in for the host platform SDK class ExternalTaskInputs: the body the host posts to a task.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalTaskInputs {
    /** Left null when absent: the validators report it. */
    private Map<String, String> endPointProperties;
    private Map<String, String> taskProperties;
    /** Always a mutable map, since the services put into it. */
    private Map<String, String> executionContext = new HashMap<>();

    public Map<String, String> getEndPointProperties() { return endPointProperties; }
    public void setEndPointProperties(Map<String, String> endPointProperties) { this.endPointProperties = endPointProperties; }
    public Map<String, String> getTaskProperties() { return taskProperties; }
    public void setTaskProperties(Map<String, String> taskProperties) { this.taskProperties = taskProperties; }
    public Map<String, String> getExecutionContext() { return executionContext; }

    public void setExecutionContext(Map<String, String> executionContext) {
        this.executionContext = executionContext == null ? new HashMap<>() : new HashMap<>(executionContext);
    }
}
