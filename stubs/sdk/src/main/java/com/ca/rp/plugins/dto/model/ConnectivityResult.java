// Stand-in for the host platform SDK class ConnectivityResult: the connectivity test's answer.
package com.ca.rp.plugins.dto.model;

public class ConnectivityResult {
    private boolean success;
    private String message;

    public ConnectivityResult() {
    }

    public ConnectivityResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
}
