package com.ca.cdd.plugins.jira.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

public interface DynamicValuesService {
  /**
   * Each lookup takes a sort order and an offset into the full list, so callers can page through
   * large Jira results.
   */
  DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput, String sortOrder, int offSetParam);

  DynamicValuesOutput getIssueTypes(DynamicValuesInput dynamicValuesInput, String sortOrder, int offset);

  DynamicValuesOutput getIssueTransitions(DynamicValuesInput dynamicValuesInput, String sortOrder, int offset);

  DynamicValuesOutput getRequiredStatuses(DynamicValuesInput dynamicValuesInput, String sortOrder, int offset);

  DynamicValuesOutput getIssueKeys(DynamicValuesInput dynamicValuesInput, String sortOrder, int offset);

  DynamicValuesOutput getProjectRoles(DynamicValuesInput dynamicValuesInput, String sortOrder, int offset);
}
