/*
 * Holds a priority's id and name as strings. Either can be set alone, and only the non-null one is
 * written when the priority is sent within issue fields.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A Jira priority.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Priority {
  private String id;
  private String name;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return "Priority{" +
      "id=" + id +
      ", name=" + name +
      '}';
  }
}
