/*
 * Holds the list of Field entries found under values in a create metadata response. A missing
 * values member leaves the list null rather than empty, so readers of getValues must allow for
 * null.
 */
package com.ca.cdd.plugins.jira.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * This class holds the create metadata fields for an issue type.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FieldsMetaData {
  private List<Field> values;

  public List<Field> getValues() {
    return values;
  }

  public void setValues(List<Field> values) {
    this.values = values;
  }

  @Override
  public String toString() {
    return "FieldsMetaData{" +
      "values=" + values +
      '}';
  }
}
