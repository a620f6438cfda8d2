/*
 * Restricts who sees a comment through a pair of strings, type and value, either of which may be
 * left unset.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Visibility restriction of a comment.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleVisibility {
  private String type;
  private String value;

  public RoleVisibility() {
  }

  /**
   * Sets only the type; value stays null and is left out of the written JSON until setValue gives
   * it one.
   */
  public RoleVisibility(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return "RoleVisibility{" +
      "type=" + type +
      ", value=" + value +
      '}';
  }
}
