/*
 * Names an issue type by id and name. It serves both as Fields.issueType and as an entry that
 * lists the statuses of a type.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A Jira issue type. statuses is filled only by the project statuses response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueType {
  private String id;
  private String name;
  /**
   * A list of Status objects. NON_NULL skips it when null, so an IssueType sent inside create
   * fields carries only id and name.
   */
  private List<Status> statuses;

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

  public List<Status> getStatuses() {
    return statuses;
  }

  public void setStatuses(List<Status> statuses) {
    this.statuses = statuses;
  }

  @Override
  public String toString() {
    return "IssueType{" +
      "id=" + id +
      ", name=" + name +
      ", statuses=" + statuses +
      '}';
  }
}
