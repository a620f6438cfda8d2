// Stand-in for the host platform SDK class ExternalContentSourceResponse: the content source's answer to the host.
package com.ca.rp.plugins.dto.model;

import java.util.List;
import java.util.Map;

public class ExternalContentSourceResponse {
    /** FINISHED or RUNNING. */
    private String status;
    private String result;
    private String message;
    private float progress;
    /** Milliseconds the host waits before calling again. */
    private long delay;
    private Map<String, String> executionContext;
    private List<ExternalContent> contentItems;
    private List<ExternalContent> parentContentItems;

    public static ExternalContentSourceResponse createResponseForFinished(String result, String message,
            List<ExternalContent> contentItems, List<ExternalContent> parentContentItems) {
        ExternalContentSourceResponse r = createResponseForRunning(result, message, 100F, 0L, null, contentItems, parentContentItems);
        r.status = "FINISHED";
        return r;
    }

    public static ExternalContentSourceResponse createResponseForRunning(String result, String message, float progress,
            long delay, Map<String, String> executionContext) {
        return createResponseForRunning(result, message, progress, delay, executionContext, null, null);
    }

    public static ExternalContentSourceResponse createResponseForRunning(String result, String message, float progress,
            long delay, Map<String, String> executionContext, List<ExternalContent> contentItems,
            List<ExternalContent> parentContentItems) {
        ExternalContentSourceResponse r = new ExternalContentSourceResponse();
        r.status = "RUNNING";
        r.result = result;
        r.message = message;
        r.progress = progress;
        r.delay = delay;
        r.executionContext = executionContext;
        r.contentItems = contentItems;
        r.parentContentItems = parentContentItems;
        return r;
    }

    public String getStatus() { return status; }
    public String getResult() { return result; }
    public String getMessage() { return message; }
    public float getProgress() { return progress; }
    public long getDelay() { return delay; }
    public Map<String, String> getExecutionContext() { return executionContext; }
    public List<ExternalContent> getContentItems() { return contentItems; }
    public List<ExternalContent> getParentContentItems() { return parentContentItems; }
}
