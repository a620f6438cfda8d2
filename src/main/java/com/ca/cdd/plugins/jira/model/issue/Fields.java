/*
 * Mirrors an issue's fields object in both directions: Jackson fills it from issue and search
 * responses, and the same object is sent inside CreateIssueRequest. Because of NON_NULL, a create
 * request carries only the members that were set, and unknown response fields are ignored. Nested
 * members reuse the other model types. Because parent is a full Issue, a parent's own Fields, and
 * so its parent in turn, can be nested again.
 */
package com.ca.cdd.plugins.jira.model.issue;

import com.ca.cdd.plugins.jira.model.Project;
import com.ca.cdd.plugins.jira.model.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Fields of an issue, as read from Jira and as sent to create one.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Fields {
  /**
   * Jira names this member issuetype. The annotation maps it to the Java field for both reading
   * and writing. Without it the member would be written as issueType, and on read the JSON
   * issuetype would be dropped as unknown.
   */
  @JsonProperty("issuetype")
  private IssueType issueType;
  /**
   * Mapped to duedate in the same way, and kept as the raw string from the JSON with no date
   * parsing here.
   */
  @JsonProperty("duedate")
  private String dueDate;
  /**
   * Unlike dueDate, this field already uses the lower-case JSON name, so no mapping annotation is
   * needed. It also stays a raw string.
   */
  private String resolutiondate;
  /**
   * fixVersions and versions are separate lists of Version, and each entry carries only a name.
   */
  private List<Version> fixVersions;
  private List<Version> versions;
  private Project project;
  private String summary;
  private Status status;
  /**
   * A full Issue, so the parent's id, key and its own Fields can be read, and a chain of parents
   * can be followed through fields.parent one step at a time.
   */
  private Issue parent;
  private Priority priority;
  private String description;
  private User assignee;
  private User reporter;
  /**
   * Plain strings. A null list is omitted on write, while an empty list is written as an empty
   * array.
   */
  private List<String> labels;
  private String environment;

  public IssueType getIssueType() {
    return issueType;
  }

  public void setIssueType(IssueType issueType) {
    this.issueType = issueType;
  }

  public String getDueDate() {
    return dueDate;
  }

  public void setDueDate(String dueDate) {
    this.dueDate = dueDate;
  }

  public String getResolutiondate() {
    return resolutiondate;
  }

  public void setResolutiondate(String resolutiondate) {
    this.resolutiondate = resolutiondate;
  }

  public List<Version> getFixVersions() {
    return fixVersions;
  }

  public void setFixVersions(List<Version> fixVersions) {
    this.fixVersions = fixVersions;
  }

  public List<Version> getVersions() {
    return versions;
  }

  public void setVersions(List<Version> versions) {
    this.versions = versions;
  }

  public Project getProject() {
    return project;
  }

  public void setProject(Project project) {
    this.project = project;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public Issue getParent() {
    return parent;
  }

  public void setParent(Issue parent) {
    this.parent = parent;
  }

  public Priority getPriority() {
    return priority;
  }

  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public User getAssignee() {
    return assignee;
  }

  public void setAssignee(User assignee) {
    this.assignee = assignee;
  }

  public User getReporter() {
    return reporter;
  }

  public void setReporter(User reporter) {
    this.reporter = reporter;
  }

  public List<String> getLabels() {
    return labels;
  }

  public void setLabels(List<String> labels) {
    this.labels = labels;
  }

  public String getEnvironment() {
    return environment;
  }

  public void setEnvironment(String environment) {
    this.environment = environment;
  }

  @Override
  public String toString() {
    return "Fields{" +
      "issueType=" + issueType +
      ", dueDate=" + dueDate +
      ", resolutiondate=" + resolutiondate +
      ", fixVersions=" + fixVersions +
      ", versions=" + versions +
      ", project=" + project +
      ", summary=" + summary +
      ", status=" + status +
      ", parent=" + parent +
      ", priority=" + priority +
      ", description=" + description +
      ", assignee=" + assignee +
      ", reporter=" + reporter +
      ", labels=" + labels +
      ", environment=" + environment +
      '}';
  }
}
