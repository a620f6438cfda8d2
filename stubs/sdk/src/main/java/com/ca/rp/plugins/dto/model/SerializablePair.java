// Stand-in for the host platform SDK class SerializablePair: a value with its display label.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializablePair implements Serializable {
    private Object value;
    private String label;

    public SerializablePair() {
    }

    public SerializablePair(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    public Object getValue() { return value; }
    public String getLabel() { return label; }
}
