/*
 * Names a resolution. Inside FieldsUpdate it is written as an object with only name, and a
 * Resolution without a name is written as an empty object.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A Jira resolution.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Resolution {
  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return "Resolution{" +
      "name=" + name +
      '}';
  }
}
