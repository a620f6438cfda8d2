package com.ca.cdd.plugins.jira.controllers;

import com.ca.cdd.plugins.jira.services.DynamicValuesService;
import com.ca.cdd.plugins.jira.services.impl.DynamicValuesServiceImpl;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Each endpoint takes the connection details as a JSON body. It passes filter and max_results to
 * the shared service unchanged.
 */
@Path("dynamic-values")
public class DynamicValuesController {
    /**
     * A single static service instance is shared by all dynamic-value requests.
     */
    private static final DynamicValuesService dynamicValuesService = new DynamicValuesServiceImpl();

    /**
     * This api is responsible for returning all JIRA projects.
     * 
     * @param dynamicValuesInput
     *            DynamicValuesInput object
     * @param filter
     *            parameter to be used for filtering the result
     * @param maxResult
     *            to be fetched
     * @return DynamicValuesOutput object
     */
    @POST
    @Path("projects")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput,
            @QueryParam(value = "filter") @DefaultValue("") String filter,
            @QueryParam(value = "max_results") int maxResult) {
        // An absent filter arrives as the empty string because of @DefaultValue. max_results is a
        // primitive int with no default, so when it is absent it arrives as 0. The service gets
        // that 0 and must handle it.
        return dynamicValuesService.getProjects(dynamicValuesInput, filter, maxResult);
    }

    /**
     * This api is responsible for returning all issue types corresponding to
     * JIRA project.
     * 
     * @param dynamicValuesInput
     *            DynamicValuesInput object
     * @param filter
     *            parameter to be used for filtering the result
     * @param maxResult
     *            to be fetched
     * @return DynamicValuesOutput object
     */
    @POST
    @Path("issuetypes")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getIssueTypes(final DynamicValuesInput dynamicValuesInput,
            @QueryParam(value = "filter") @DefaultValue("") final String filter,
            @QueryParam(value = "max_results") final int maxResult) {
        // This takes the same query parameters as getProjects: an empty filter and a max_results
        // of 0 when they are missing.
        return dynamicValuesService.getIssueTypes(dynamicValuesInput, filter, maxResult);
    }

    /**
     * This api is responsible for returning all issue status list corresponding
     * to JIRA issue.
     * 
     * @param dynamicValuesInput
     *            DynamicValuesInput object
     * @param filter
     *            parameter to be used for filtering the result
     * @param maxResult
     *            to be fetched
     * @return DynamicValuesOutput object
     */
    @POST
    @Path("transitions")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getIssueTransitions(final DynamicValuesInput dynamicValuesInput,
            @QueryParam(value = "filter") @DefaultValue("") final String filter,
            @QueryParam(value = "max_results") final int maxResult) {
        // A missing max_results again reaches the service as 0, not as "unlimited". Any meaning
        // for 0 is left to the service.
        return dynamicValuesService.getIssueTransitions(dynamicValuesInput, filter, maxResult);
    }

    /**
     * This api is responsible for returning the required statuses of a selected
     * JIRA issue.
     * 
     * @param dynamicValuesInput
     *            DynamicValuesInput object
     * @param filter
     *            parameter to be used for filtering the result
     * @param maxResult
     *            to be fetched
     * @return DynamicValuesOutput object
     */
    @POST
    @Path("required-statuses")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getRequiredStatuses(final DynamicValuesInput dynamicValuesInput,
            @QueryParam(value = "filter") @DefaultValue("") final String filter,
            @QueryParam(value = "max_results") final int maxResult) {
        // The filter is never null here, so the service can use it without a null check.
        return dynamicValuesService.getRequiredStatuses(dynamicValuesInput, filter, maxResult);
    }

    /**
     * This api is responsible for returning all issue keys of a selected JIRA
     * project.
     * 
     * @param dynamicValuesInput
     *            DynamicValuesInput object
     * @param filter
     *            parameter to be used for filtering the result
     * @param maxResult
     *            to be fetched
     * @return DynamicValuesOutput object
     */
    @POST
    @Path("issueKeys")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getIssueKeys(DynamicValuesInput dynamicValuesInput,
            @QueryParam(value = "filter") @DefaultValue("") String filter,
            @QueryParam(value = "max_results") int maxResult) {
        // This follows the same parameter rules: an empty filter and a max_results of 0 when
        // either is absent.
        return dynamicValuesService.getIssueKeys(dynamicValuesInput, filter, maxResult);
    }

    /**
     * This api is responsible for returning all roles of a selected JIRA
     * projects.
     * 
     * @param dynamicValuesInput
     *            DynamicValuesInput object
     * @param filter
     *            parameter to be used for filtering the result
     * @param maxResult
     *            to be fetched
     * @return DynamicValuesOutput object
     */
    @POST
    @Path("roles")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getProjectRoles(DynamicValuesInput dynamicValuesInput,
            @QueryParam(value = "filter") @DefaultValue("") String filter,
            @QueryParam(value = "max_results") int maxResult) {
        // Roles use the same defaults. Changing max_results to Integer would make an absent value
        // null instead of 0.
        return dynamicValuesService.getProjectRoles(dynamicValuesInput, filter, maxResult);
    }
}
