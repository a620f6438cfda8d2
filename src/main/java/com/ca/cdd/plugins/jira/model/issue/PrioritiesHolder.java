/*
 * Jackson holder whose single list takes the priority entries of a response; other keys are
 * skipped on read, and a null list is dropped on write.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Holder object for Jira priorities. Wraps the values key from the response
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrioritiesHolder {

  private List<Priority> values;

  public List<Priority> getValues() {
    return values;
  }

  public void setValues(List<Priority> values) {
    this.values = values;
  }

  @Override
  public String toString() {
    return "PrioritiesHolder{" +
      "values=" + values +
      '}';
  }
}
