// Stand-in for the host platform SDK class DynamicValuesOutput: a dynamic-values lookup's answer.
package com.ca.rp.plugins.dto.model;

import java.util.List;

public class DynamicValuesOutput {
    private int numOfResults;
    private List<SerializablePair> values;

    public int getNumOfResults() { return numOfResults; }
    public void setNumOfResults(int numOfResults) { this.numOfResults = numOfResults; }
    public List<SerializablePair> getValues() { return values; }
    public void setValues(List<SerializablePair> values) { this.values = values; }
}
