/*
 * Request body for changing an issue's status, made of optional field values, a transition and an
 * update block. Jackson omits any of the three left null, so only the parts a caller sets are
 * serialized, and unknown keys are ignored when reading.
 */
package com.ca.cdd.plugins.jira.model;

import com.ca.cdd.plugins.jira.model.issue.Transition;
import com.ca.cdd.plugins.jira.model.issue.Update;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Holds the request body for updating issue status.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueUpdateStatusRequest {

  private FieldsUpdate fields;
  private Transition transition;
  private Update update;

  public FieldsUpdate getFields() {
    return fields;
  }

  public void setFields(FieldsUpdate fields) {
    this.fields = fields;
  }

  public Transition getTransition() {
    return transition;
  }

  public void setTransition(Transition transition) {
    this.transition = transition;
  }

  public Update getUpdate() {
    return update;
  }

  public void setUpdate(Update update) {
    this.update = update;
  }

  /**
   * Text form for logging, printing each part through its own toString, or null when unset.
   */
  @Override
  public String toString() {
    return "IssueUpdateStatusRequest [fields=" + fields
      + ", transition=" + transition
      + ", update=" + update + "]";
  }
}
