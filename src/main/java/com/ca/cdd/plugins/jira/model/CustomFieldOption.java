/*
 * Describes one allowed value from the create metadata and is also the shape sent back as a custom
 * field value. Options nest: children holds a list of further options and child a single one, both
 * of this same type, so toString recurses into them. Only non-null members are written, so an
 * option with just an id or a value set serializes to that member alone.
 */
package com.ca.cdd.plugins.jira.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * An allowed value of a field in the create metadata, also sent back as a custom field value.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomFieldOption {
  private String self;
  private String id;
  private String key;
  private String name;
  private String value;
  private List<CustomFieldOption> children;
  private CustomFieldOption child;

  public CustomFieldOption() {
  }

  /**
   * Sets the five scalar members only; children and child stay null and are therefore omitted when
   * the option is serialized.
   */
  public CustomFieldOption(String self, String id, String key, String name, String value) {
    this.self = self;
    this.id = id;
    this.key = key;
    this.name = name;
    this.value = value;
  }

  public String getSelf() {
    return self;
  }

  public void setSelf(String self) {
    this.self = self;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public List<CustomFieldOption> getChildren() {
    return children;
  }

  public void setChildren(List<CustomFieldOption> children) {
    this.children = children;
  }

  public CustomFieldOption getChild() {
    return child;
  }

  public void setChild(CustomFieldOption child) {
    this.child = child;
  }

  @Override
  public String toString() {
    return "CustomFieldOption{" +
      "self=" + self +
      ", id=" + id +
      ", key=" + key +
      ", name=" + name +
      ", value=" + value +
      ", children=" + children +
      ", child=" + child +
      '}';
  }
}
