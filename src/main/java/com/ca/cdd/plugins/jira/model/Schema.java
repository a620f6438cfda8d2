/*
 * Mirrors the schema member of a create metadata Field as two strings, type and custom. As with
 * the other model classes, absent members stay null, unknown members are ignored on read and null
 * members are not written.
 */
package com.ca.cdd.plugins.jira.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Schema of a metadata field. custom is set only for custom fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Schema {
  private String type;
  private String custom;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getCustom() {
    return custom;
  }

  public void setCustom(String custom) {
    this.custom = custom;
  }

  @Override
  public String toString() {
    return "Schema{" +
      "type=" + type +
      ", custom=" + custom +
      '}';
  }
}
