/*
 * Carries the resolution to set as the fields part of a status change. When resolution is null,
 * NON_NULL drops it, so the object is written as an empty JSON object; unknown properties are
 * ignored on read.
 */
package com.ca.cdd.plugins.jira.model;

import com.ca.cdd.plugins.jira.model.issue.Resolution;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Fields set while updating issue status.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FieldsUpdate {
  private Resolution resolution;

  public Resolution getResolution() {
    return resolution;
  }

  public void setResolution(Resolution resolution) {
    this.resolution = resolution;
  }

  @Override
  public String toString() {
    return "FieldsUpdate{" +
      "resolution=" + resolution +
      '}';
  }
}
