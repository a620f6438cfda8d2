/*
 * Contract for issue-level task operations, each taking task inputs and returning a task result;
 * only the details lookup also takes a service URL.
 */
package com.ca.cdd.plugins.jira.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

public interface IssueService {

  ExternalTaskResult createIssue(ExternalTaskInputs externalTaskInputs);

  ExternalTaskResult getIssueDetails(ExternalTaskInputs externalTaskInputs, String serviceUrl);

  ExternalTaskResult addIssueComment(ExternalTaskInputs externalTaskInputs);

  ExternalTaskResult updateIssueStatus(ExternalTaskInputs externalTaskInputs);

  ExternalTaskResult waitForApproval(ExternalTaskInputs externalTaskInputs);
}
