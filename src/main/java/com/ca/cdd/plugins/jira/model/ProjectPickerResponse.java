/*
 * Holds the projects list of a project picker response, each entry read as a Project with id and
 * key. Unknown members are skipped on read, and on write a null list is left out.
 */
package com.ca.cdd.plugins.jira.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Response of the project picker.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectPickerResponse {
  private List<Project> projects;

  public List<Project> getProjects() {
    return projects;
  }

  public void setProjects(List<Project> projects) {
    this.projects = projects;
  }

  @Override
  public String toString() {
    return "ProjectPickerResponse{" +
      "projects=" + projects +
      '}';
  }
}
