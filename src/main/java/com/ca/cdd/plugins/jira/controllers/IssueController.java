/*
 * Exposes the JIRA task endpoints under "task" as JSON POST calls, each choosing its behaviour
 * from the "action" query parameter. An "execute" action, in any letter case, hands the task
 * inputs to the shared issue service. A "stop" action answers with a stopped result built from the
 * inputs' execution context without calling the service. Any other value, including a missing
 * parameter, raises IllegalArgumentException. All five operations follow this same pattern.
 */
package com.ca.cdd.plugins.jira.controllers;

import com.ca.cdd.plugins.jira.services.IssueService;
import com.ca.cdd.plugins.jira.services.impl.IssueServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("task")
public class IssueController {

    /**
     * Serves both as this endpoint's relative path and, prefixed with "task", as the route string
     * given to the service, so changing it changes both.
     */
    private static final String GET_JIRA_ISSUE = "/get-jira-issue";
    /**
     * One instance is built when the class loads and shared by all requests to every operation
     * below.
     */
    private static final IssueService issueService = new IssueServiceImpl();

    @POST
    @Path("create-issue")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult createIssue(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {
        if ("execute".equalsIgnoreCase(action)) {
            return issueService.createIssue(taskInputs);
        } else if ("stop".equalsIgnoreCase(action)) {
            // The stop reply passes 50.0F and "STOPPED" for both status strings; taskInputs must
            // be non-null here because its execution context is read.
            return ExternalTaskResult.createResponseForStopped(
                    50.0F, "STOPPED", "STOPPED", taskInputs.getExecutionContext());
        } else {
            // Reached for a null, empty or unrecognised action, since equalsIgnoreCase returns
            // false for null.
            throw new IllegalArgumentException("Action is invalid.");
        }
    }

    @POST
    @Path(GET_JIRA_ISSUE)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult getIssueDetails(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {
        if ("execute".equalsIgnoreCase(action)) {
            // Only this operation also passes its own route, "task" + "/get-jira-issue" =
            // "task/get-jira-issue", to the service alongside the inputs.
            return issueService.getIssueDetails(taskInputs, "task" + GET_JIRA_ISSUE);
        } else if ("stop".equalsIgnoreCase(action)) {
            return ExternalTaskResult.createResponseForStopped(
                    50.0F, "STOPPED", "STOPPED", taskInputs.getExecutionContext());
        } else {
            throw new IllegalArgumentException("Action is invalid.");
        }
    }

    @POST
    @Path("add-issue-comment")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult addIssueComment(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {
        if ("execute".equalsIgnoreCase(action)) {
            return issueService.addIssueComment(taskInputs);
        } else if ("stop".equalsIgnoreCase(action)) {
            return ExternalTaskResult.createResponseForStopped(
                    50.0F, "STOPPED", "STOPPED", taskInputs.getExecutionContext());
        } else {
            throw new IllegalArgumentException("Action is invalid.");
        }
    }

    @POST
    @Path("update-status")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult updateIssueStatus(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {
        if ("execute".equalsIgnoreCase(action)) {
            return issueService.updateIssueStatus(taskInputs);
        } else if ("stop".equalsIgnoreCase(action)) {
            return ExternalTaskResult.createResponseForStopped(
                    50.0F, "STOPPED", "STOPPED", taskInputs.getExecutionContext());
        } else {
            throw new IllegalArgumentException("Action is invalid.");
        }
    }

    /**
     * Waiting for approval is left entirely to the service; a request with action "stop" gets the
     * stopped reply without the service being contacted.
     */
    @POST
    @Path("wait-for-approval")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult waitForApproval(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {
        if ("execute".equalsIgnoreCase(action)) {
            return issueService.waitForApproval(taskInputs);
        } else if ("stop".equalsIgnoreCase(action)) {
            return ExternalTaskResult.createResponseForStopped(
                    50.0F, "STOPPED", "STOPPED", taskInputs.getExecutionContext());
        } else {
            throw new IllegalArgumentException("Action is invalid.");
        }
    }
}
