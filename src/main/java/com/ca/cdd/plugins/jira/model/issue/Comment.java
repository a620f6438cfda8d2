/*
 * Wraps an Add, so that each entry of the comment list held by Update serializes as an object
 * whose add member carries the new comment's body.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.ca.cdd.plugins.jira.model.Add;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One comment operation of an issue update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
  private Add add;

  public Add getAdd() {
    return add;
  }

  public void setAdd(Add add) {
    this.add = add;
  }

  @Override
  public String toString() {
    return "Comment{" +
      "add=" + add +
      '}';
  }
}
