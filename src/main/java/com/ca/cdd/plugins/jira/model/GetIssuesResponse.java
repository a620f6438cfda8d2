/*
 * Holds one page of a Jira issue search: the offset of the first returned issue, the page size the
 * server applied, the total number of matches and the issues of this page. Together they give the
 * next offset as startAt plus the number of issues, and paging is done once that offset reaches
 * total.
 */
package com.ca.cdd.plugins.jira.model;

import com.ca.cdd.plugins.jira.model.issue.Issue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * One page of an issue search.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetIssuesResponse {
  /**
   * These three are primitives, so absent members read as 0, and NON_NULL never omits them. For
   * example, startAt 4 with two issues and total 6 gives a next offset of 6, equal to total, so no
   * page remains.
   */
  private int startAt;
  private int maxResults;
  private int total;
  private List<Issue> issues;

  public int getStartAt() {
    return startAt;
  }

  public void setStartAt(int startAt) {
    this.startAt = startAt;
  }

  public int getMaxResults() {
    return maxResults;
  }

  public void setMaxResults(int maxResults) {
    this.maxResults = maxResults;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public List<Issue> getIssues() {
    return issues;
  }

  public void setIssues(List<Issue> issues) {
    this.issues = issues;
  }

  @Override
  public String toString() {
    return "GetIssuesResponse{" +
      "startAt=" + startAt +
      ", maxResults=" + maxResults +
      ", total=" + total +
      ", issues=" + issues +
      '}';
  }
}
