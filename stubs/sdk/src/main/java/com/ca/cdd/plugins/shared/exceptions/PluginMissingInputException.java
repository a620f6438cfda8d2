// Stand-in for the host platform SDK class PluginMissingInputException: a required input is missing.
package com.ca.cdd.plugins.shared.exceptions;

public class PluginMissingInputException extends RuntimeException {
    public PluginMissingInputException(String inputName) {
        super("Missing input: [" + inputName + "]");
    }
}
