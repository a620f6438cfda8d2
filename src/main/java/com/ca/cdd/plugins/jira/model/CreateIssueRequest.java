/*
 * Wraps the issue Fields as the single fields member of a create request. A null fields is omitted
 * entirely when written, and unknown properties are dropped when the class is read.
 */
package com.ca.cdd.plugins.jira.model;

import com.ca.cdd.plugins.jira.model.issue.Fields;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request body for creating an issue.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateIssueRequest {
  private Fields fields;

  public Fields getFields() {
    return fields;
  }

  public void setFields(Fields fields) {
    this.fields = fields;
  }

  @Override
  public String toString() {
    return "CreateIssueRequest{" +
      "fields=" + fields +
      '}';
  }
}
