/*
 * Holds the comment operations of a status change as a list of Comment, each wrapping an Add. A
 * null list is left out, so an Update with no comments is written as an empty object.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Update operations sent while updating issue status.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Update {
  private List<Comment> comment;

  public List<Comment> getComment() {
    return comment;
  }

  public void setComment(List<Comment> comment) {
    this.comment = comment;
  }

  @Override
  public String toString() {
    return "Update{" +
      "comment=" + comment +
      '}';
  }
}
