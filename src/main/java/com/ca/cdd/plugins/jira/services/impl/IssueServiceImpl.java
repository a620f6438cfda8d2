/*
 * Carries out the plugin's Jira tasks: creating an issue, fetching issue details, adding a
 * comment, moving an issue through a transition and waiting for approval. Each public method
 * checks the endpoint and task properties through ValidatorUtils before its try block, so a
 * validation failure is thrown to the caller rather than returned. Inside the try block any
 * Throwable, including Errors, is logged and turned into a "Failed" result carrying its message.
 * Successful runs return a "Success" finished result whose message may contain HTML line breaks
 * and links. The create and get-details tasks also set output parameters.
 */
package com.ca.cdd.plugins.jira.services.impl;

import com.ca.cdd.plugins.jira.exceptions.JiraException;
import com.ca.cdd.plugins.jira.model.AddIssueComment;
import com.ca.cdd.plugins.jira.model.issue.Issue;
import com.ca.cdd.plugins.jira.services.IssueService;
import com.ca.cdd.plugins.jira.utils.JiraProfileUtils;
import com.ca.cdd.plugins.jira.utils.JiraRestUtil;
import com.ca.cdd.plugins.jira.utils.Utils;
import com.ca.cdd.plugins.jira.utils.ValidatorUtils;
import com.ca.cdd.plugins.shared.common.PluginEndpointApiParameters;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueServiceImpl implements IssueService {

    private static final Logger LOG = LoggerFactory.getLogger(IssueServiceImpl.class);

    /**
     * The whole task property map is handed to JiraRestUtil.createIssue. The created issue's id,
     * key and self URI are returned through createExternalTaskResult.
     */
    @Override
    public ExternalTaskResult createIssue(ExternalTaskInputs taskInputs) {

        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        LOG.info("Creating a new issue...");

        ValidatorUtils.validateEndpointProperties(endpointProperties);
        ValidatorUtils.validateCreateIssueTaskProperties(taskProperties);

        LOG.info("Validation successful..");

        try {
            PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(endpointProperties);
            Issue issue = JiraRestUtil.createIssue(apiParameters, taskProperties);
            return createExternalTaskResult(issue);
        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);
            return ExternalTaskResult.createResponseForFailure("Failed", e.getMessage());
        }
    }

    /**
     * Builds the success result for a new issue: an HTML message with a link to the issue, plus
     * the outputs "issueId", "issueKey" and "selfURI", each as a string. String.valueOf turns a
     * null id or URI into the text "null" instead of failing.
     */
    private ExternalTaskResult createExternalTaskResult(Issue issue) {

        String issueId = String.valueOf(issue.getId());
        String issueKey = issue.getKey();
        URI selfUri = issue.getSelf();

        String message = String.format("Issue: [%s] has been created successfully.<br><br>Issue Key: [%s]<br>Issue ID: [%s]<br> Self URI: %s",
                Utils.getIssueLink(selfUri, issueKey), issueKey, issueId, Utils.createLink(String.valueOf(selfUri)));

        LOG.debug(message);

        ExternalTaskResult externalTaskResult = ExternalTaskResult.createResponseForFinished("Success", message);
        externalTaskResult.setOutputParameter("issueId", issueId);
        externalTaskResult.setOutputParameter("issueKey", issueKey);
        externalTaskResult.setOutputParameter("selfURI", String.valueOf(selfUri));

        return externalTaskResult;
    }

    /**
     * JiraProfileUtils works out the issue key from the task properties. The empty query map
     * requests the issue without a field list, and the raw response text is passed on so that
     * outputs can be built from it with the given output profile and service URL.
     */
    @Override
    public ExternalTaskResult getIssueDetails(ExternalTaskInputs taskInputs, String serviceUrl) {

        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        ValidatorUtils.validateEndpointProperties(endpointProperties);
        ValidatorUtils.validateGetIssueTaskProperties(taskProperties);

        LOG.info("Getting issue details: [{}].", taskProperties.get("issueKey"));

        LOG.info("Validation successful..");

        try {

            String issueKey = JiraProfileUtils.getIssueKey(taskProperties);
            PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(endpointProperties);
            String issueResponseAsText = JiraRestUtil.getIssueDetails(apiParameters, issueKey, Collections.emptyMap());
            Issue issue = Utils.getObjectFromJsonString(issueResponseAsText, Issue.class);

            // Runs only after a successful fetch. The optional "projectKey" and "issueType"
            // properties must match the fetched issue, otherwise the JiraException is caught below
            // and returned as a failure.
            failIfSpecifiedValuesMismatched(issue, taskProperties.get("projectKey"), taskProperties.get("issueType"));

            String successMessage = String.format("Issue: [%s] fetched successfully.",
                    Utils.getIssueLink(issue.getSelf(), issue.getKey()));
            LOG.info(successMessage);
            return createExternalTaskResult(successMessage, issueResponseAsText, serviceUrl, taskProperties.get("outputProfile"));

        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);

            return ExternalTaskResult.createResponseForFailure("Failed", e.getMessage());
        }
    }

    /**
     * The "issueId" property holds the issue key and is used here only for logging. JiraRestUtil
     * receives the full property map, and the returned comment is turned into a link for the
     * success message, which also carries the execution context.
     */
    @Override
    public ExternalTaskResult addIssueComment(ExternalTaskInputs taskInputs) {

        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        ValidatorUtils.validateEndpointProperties(endpointProperties);
        ValidatorUtils.validateAddIssueCommentProperties(taskProperties);

        LOG.info("Validation successful..");

        try {

            PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(endpointProperties);

            String issueKey = taskProperties.get("issueId");
            String commentText = taskProperties.get("comment");

            LOG.info("Adding comment: [{}] to issue: [{}].", commentText, issueKey);

            AddIssueComment commentAdded = JiraRestUtil.addIssueComment(apiParameters, taskProperties);

            String successMsg = String.format("Issue comment: [%s] added successfully...", Utils.linkToComment(commentAdded));
            LOG.info(successMsg);

            return ExternalTaskResult.createResponseForFinished("Success", successMsg, taskInputs.getExecutionContext());

        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);
            return ExternalTaskResult.createResponseForFailure("Failed", e.getMessage());
        }
    }

    /**
     * The transition name from the properties must first be resolved to its numeric id for this
     * issue, because the update call takes the id. An unknown name fails there, before any change
     * is made.
     */
    @Override
    public ExternalTaskResult updateIssueStatus(ExternalTaskInputs taskInputs) {

        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        ValidatorUtils.validateEndpointProperties(endpointProperties);
        ValidatorUtils.validateUpdateIssueStatusProperties(taskProperties);

        LOG.info("Validation successful..");

        try {

            PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(endpointProperties);

            String issueKey = taskProperties.get("issueId");
            String transition = taskProperties.get("transition");

            LOG.info("Perform Issue: [{}] transition to: [{}].", issueKey, transition);

            int transitionId = Utils.getTransitionId(apiParameters, issueKey, transition);

            JiraRestUtil.updateIssueStatus(apiParameters, taskProperties, transitionId);

            String successMsg = String.format("Issue: [%s] has been updated.", issueKey);
            LOG.info(successMsg);

            return ExternalTaskResult.createResponseForFinished("Success", successMsg, taskInputs.getExecutionContext());

        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);
            return ExternalTaskResult.createResponseForFailure("Failed", e.getMessage());
        }
    }

    /**
     * The result comes straight from Utils.waitForApproval, which gets the execution context, the
     * required status and the poll interval as the raw property string. Only exceptions thrown out
     * of it are converted here.
     */
    @Override
    public ExternalTaskResult waitForApproval(ExternalTaskInputs taskInputs) {

        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        ValidatorUtils.validateEndpointProperties(endpointProperties);
        ValidatorUtils.validateWaitForApprovalProperties(taskProperties);

        LOG.info("Validation successful..");

        try {

            PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(endpointProperties);

            String issueKey = taskProperties.get("issueId");
            String requiredStatus = taskProperties.get("requiredStatus");
            String pollInterval = taskProperties.get("pollInterval");

            LOG.info("Wait for approval for Issue: [{}] on required status: [{}].", issueKey, requiredStatus);

            return Utils.waitForApproval(apiParameters, taskInputs.getExecutionContext(), issueKey, requiredStatus, pollInterval);

        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);
            return ExternalTaskResult.createResponseForFailure("Failed", e.getMessage());
        }
    }

    /**
     * A missing fields object, project or issue type counts as "". If either fetched value is
     * blank, the issue is rejected as incomplete before any comparison. Blank specified values are
     * skipped, and the others are compared ignoring case: with fetched project ABC, "abc" passes
     * and "XYZ" throws.
     */
    private void failIfSpecifiedValuesMismatched(Issue issue, String projectKey, String issueType) {

        String projectKeyFetched = null != issue.getFields() ?
                (null != issue.getFields().getProject() ? issue.getFields().getProject().getKey() : "") : "";
        String issueTypeFetched = null != issue.getFields() ?
                (null != issue.getFields().getIssueType() ? issue.getFields().getIssueType().getName() : "") : "";

        if (!StringUtils.isNoneBlank(projectKeyFetched, issueTypeFetched)) {
            throw new JiraException("Incomplete details found, Please check the inputs...");
        }

        if (StringUtils.isNotBlank(projectKey)
                && !projectKey.equalsIgnoreCase(projectKeyFetched)) {
            throw new JiraException(String.format("Issue project found: [%s] differs from the project specified: [%s]!<br/>Please check the inputs...",
                    projectKeyFetched, projectKey));
        }

        if (StringUtils.isNotBlank(issueType)
                && !issueType.equalsIgnoreCase(issueTypeFetched)) {
            throw new JiraException(String.format("Issue type found: [%s] differs from the issue type specified: [%s]!<br/>Please check the inputs...",
                    issueTypeFetched, issueType));
        }
    }

    /**
     * Output parameters are filled by JiraProfileUtils from the raw issue JSON according to
     * outputProfile and serviceUrl.
     */
    private ExternalTaskResult createExternalTaskResult(String message, String issueResponseAsText, String serviceUrl, String outputProfile) {

        ExternalTaskResult externalTaskResult = ExternalTaskResult.createResponseForFinished("Success", message);
        JiraProfileUtils.setOutputParameters(externalTaskResult, issueResponseAsText, outputProfile, serviceUrl);

        return externalTaskResult;
    }
}
