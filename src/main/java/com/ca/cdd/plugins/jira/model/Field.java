/*
 * One field entry of the create metadata: its id, display name, a Schema for its type and the
 * allowed values as CustomFieldOption objects. Like the other model classes it only mirrors the
 * JSON, ignoring unknown properties and omitting null members when written.
 */
package com.ca.cdd.plugins.jira.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A field of the create metadata for a project and issue type.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Field {
  private String fieldId;
  private String name;
  private Schema schema;
  /**
   * Stays null when the metadata has no allowedValues member, because Jackson leaves an absent
   * member unset.
   */
  private List<CustomFieldOption> allowedValues;

  public String getFieldId() {
    return fieldId;
  }

  public void setFieldId(String fieldId) {
    this.fieldId = fieldId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Schema getSchema() {
    return schema;
  }

  public void setSchema(Schema schema) {
    this.schema = schema;
  }

  public List<CustomFieldOption> getAllowedValues() {
    return allowedValues;
  }

  public void setAllowedValues(List<CustomFieldOption> allowedValues) {
    this.allowedValues = allowedValues;
  }

  @Override
  public String toString() {
    return "Field{" +
      "fieldId=" + fieldId +
      ", name=" + name +
      ", schema=" + schema +
      ", allowedValues=" + allowedValues +
      '}';
  }
}
