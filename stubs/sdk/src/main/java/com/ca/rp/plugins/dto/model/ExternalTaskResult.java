// Stand-in for the host platform SDK class ExternalTaskResult: a task's answer to the host.
package com.ca.rp.plugins.dto.model;

import java.util.HashMap;
import java.util.Map;

public class ExternalTaskResult {
    /** FINISHED, FAILED, RUNNING or STOPPED: tells the host which factory made the result. */
    private String status;
    private String result;
    private String message;
    private float progress;
    /** Milliseconds the host waits before calling again (RUNNING). */
    private long delay;
    private Map<String, String> executionContext;
    private Map<String, String> outputParameters = new HashMap<>();

    private static ExternalTaskResult create(String status, String result, String message, float progress, long delay,
                                             Map<String, String> executionContext) {
        ExternalTaskResult r = new ExternalTaskResult();
        r.status = status;
        r.result = result;
        r.message = message;
        r.progress = progress;
        r.delay = delay;
        r.executionContext = executionContext;
        return r;
    }

    public static ExternalTaskResult createResponseForFinished(String result, String message) {
        return create("FINISHED", result, message, 100F, 0L, null);
    }

    public static ExternalTaskResult createResponseForFinished(String result, String message, Map<String, String> executionContext) {
        return create("FINISHED", result, message, 100F, 0L, executionContext);
    }

    public static ExternalTaskResult createResponseForFailure(String result, String message) {
        return create("FAILED", result, message, 100F, 0L, null);
    }

    public static ExternalTaskResult createResponseForRunning(String result, String message, float progress, long delay,
                                                              Map<String, String> executionContext) {
        return create("RUNNING", result, message, progress, delay, executionContext);
    }

    public static ExternalTaskResult createResponseForStopped(float progress, String result, String message,
                                                              Map<String, String> executionContext) {
        return create("STOPPED", result, message, progress, 0L, executionContext);
    }

    public void setOutputParameter(String name, String value) {
        outputParameters.put(name, value);
    }

    public String getStatus() { return status; }
    public String getResult() { return result; }
    public String getMessage() { return message; }
    public float getProgress() { return progress; }
    public long getDelay() { return delay; }
    public Map<String, String> getExecutionContext() { return executionContext; }
    public Map<String, String> getOutputParameters() { return outputParameters; }
}
