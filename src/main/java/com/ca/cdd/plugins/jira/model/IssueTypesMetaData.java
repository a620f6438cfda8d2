/*
 * Jackson-bound holder for a list of issue types with a total count; unknown JSON keys are ignored
 * on read and null fields are left out when written.
 */
package com.ca.cdd.plugins.jira.model;

import com.ca.cdd.plugins.jira.model.issue.IssueType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * This class holds metadata for issue types.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueTypesMetaData {
  /**
   * Total count
   */
  private Long total;
  /**
   * List of issue types
   */
  private List<IssueType> values;

  public Long getTotal() {
    return total;
  }

  public void setTotal(Long total) {
    this.total = total;
  }

  /**
   * Returns the stored list itself, so changes made through it change this object; it stays null
   * until set or when the JSON has no values key.
   */
  public List<IssueType> getValues() {
    return values;
  }

  public void setValues(List<IssueType> values) {
    this.values = values;
  }

  @Override
  public String toString() {
    return "IssueTypesMetaData{" +
      "total=" + total +
      ", values=" + values +
      '}';
  }
}
