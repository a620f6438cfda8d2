/*
 * Contract for lookups that supply selectable value lists, with one method per kind of value.
 * Every method shares the same parameter shape and returns a DynamicValuesOutput, so an
 * implementation can serve each kind from the same input object and a caller can swap one lookup
 * for another without changing arguments.
 */
package com.ca.cdd.plugins.jira.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

public interface DynamicValuesService {
  /**
   * Each lookup takes a filter for the values it returns and the maximum number of results.
   */
  DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput, String filter, int maxResult);

  DynamicValuesOutput getIssueTypes(DynamicValuesInput dynamicValuesInput, String filter, int maxResult);

  DynamicValuesOutput getIssueTransitions(DynamicValuesInput dynamicValuesInput, String filter, int maxResult);

  DynamicValuesOutput getRequiredStatuses(DynamicValuesInput dynamicValuesInput, String filter, int maxResult);

  DynamicValuesOutput getIssueKeys(DynamicValuesInput dynamicValuesInput, String filter, int maxResult);

  DynamicValuesOutput getProjectRoles(DynamicValuesInput dynamicValuesInput, String filter, int maxResult);
}
