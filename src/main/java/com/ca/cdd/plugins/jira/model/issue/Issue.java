/*
 * Represents one issue as Jira returns it: id and key as strings, the self link parsed into a URI,
 * and its Fields. The same type appears as Fields.parent, so an issue can contain its parent
 * issue, which can in turn carry its own parent.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.net.URI;

/**
 * A Jira issue.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Issue {
  private String id;
  private String key;
  private URI self;
  private Fields fields;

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

  public URI getSelf() {
    return self;
  }

  public void setSelf(URI self) {
    this.self = self;
  }

  public Fields getFields() {
    return fields;
  }

  public void setFields(Fields fields) {
    this.fields = fields;
  }

  @Override
  public String toString() {
    return "Issue{" +
      "id=" + id +
      ", key=" + key +
      ", self=" + self +
      ", fields=" + fields +
      '}';
  }
}
