/*
 * Carries a comment's body and its optional visibility restriction to Jira, and holds the same
 * shape when the created comment is read back, including its self link. Because of NON_NULL, unset
 * members are left out of the JSON, so a comment without visibility is sent with no visibility
 * key. Unknown response properties are ignored on read.
 */
package com.ca.cdd.plugins.jira.model;

import com.ca.cdd.plugins.jira.model.issue.RoleVisibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request body for adding an issue comment, and the comment read back from the response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddIssueComment {
  private String self;
  private String body;
  private RoleVisibility visibility;

  public String getSelf() {
    return self;
  }

  public void setSelf(String self) {
    this.self = self;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public RoleVisibility getVisibility() {
    return visibility;
  }

  public void setVisibility(RoleVisibility visibility) {
    this.visibility = visibility;
  }

  @Override
  public String toString() {
    return "AddIssueComment{" +
      "self=" + self +
      ", body=" + body +
      ", visibility=" + visibility +
      '}';
  }
}
