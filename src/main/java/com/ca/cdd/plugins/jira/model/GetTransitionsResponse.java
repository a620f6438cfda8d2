/*
 * Wraps the transitions list of an issue's transitions response. Each Transition keeps only its id
 * and name, and a missing list stays null; an empty list is still written, since NON_NULL skips
 * only null.
 */
package com.ca.cdd.plugins.jira.model;

import com.ca.cdd.plugins.jira.model.issue.Transition;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Transitions available for an issue.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTransitionsResponse {
  private List<Transition> transitions;

  public List<Transition> getTransitions() {
    return transitions;
  }

  public void setTransitions(List<Transition> transitions) {
    this.transitions = transitions;
  }

  @Override
  public String toString() {
    return "GetTransitionsResponse{" +
      "transitions=" + transitions +
      '}';
  }
}
