/*
 * Supplies the choice lists for the plugin's dynamic-value fields: project keys, issue type names,
 * transitions, statuses, issue keys and project roles, all read from a Jira server. Each public
 * method first checks the input with validateDynamicValuesInput and builds connection parameters
 * from the endpoint properties. Most methods also read a key from the plugin service context
 * through getValueFromPluginContext. Each then calls JiraRestUtil or Utils, keeps the entries that
 * match the filter text, and wraps them through buildDynamicValuesResponse. An IOException from a
 * REST call becomes a JiraException, and so does an empty server result, so callers get an error
 * rather than an empty list in those cases.
 */
package com.ca.cdd.plugins.jira.services.impl;

import com.ca.cdd.plugins.jira.exceptions.JiraException;
import com.ca.cdd.plugins.jira.model.GetIssuesResponse;
import com.ca.cdd.plugins.jira.model.GetTransitionsResponse;
import com.ca.cdd.plugins.jira.model.Project;
import com.ca.cdd.plugins.jira.model.issue.Issue;
import com.ca.cdd.plugins.jira.model.issue.IssueType;
import com.ca.cdd.plugins.jira.model.issue.Transition;
import com.ca.cdd.plugins.jira.services.DynamicValuesService;
import com.ca.cdd.plugins.jira.utils.Constants;
import com.ca.cdd.plugins.jira.utils.JiraRestUtil;
import com.ca.cdd.plugins.jira.utils.Utils;
import com.ca.cdd.plugins.shared.common.PluginEndpointApiParameters;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicValuesServiceImpl implements DynamicValuesService {

    private static final Logger LOG = LoggerFactory.getLogger(DynamicValuesServiceImpl.class);

    /**
     * Only the endpoint properties are needed here. The filter and maxResult are sent to the
     * server query and are not applied locally, and each project becomes a pair of its key with
     * its key.
     */
    @Override
    public DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {

        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        validateDynamicValuesInput(dynamicValuesInput, false);

        PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(endpointProperties);

        List<Project> projects;
        try {
            projects = JiraRestUtil.getProjects(apiParameters, filter, maxResult);
        } catch (IOException e) {
            throw new JiraException(Utils.handleException(e, String.format("get projects filtered by: [%s]", filter)));
        }

        // A null or empty project list is reported as an error instead of returning zero results.
        if (CollectionUtils.isEmpty(projects)) {
            throw new JiraException(String.format("No projects found by name/key: [%s]...", filter));
        }

        List<SerializablePair> list = new ArrayList<>();
        for (Project project : projects) {
            list.add(new SerializablePair(project.getKey(), project.getKey()));
        }

        return buildDynamicValuesResponse(list);
    }

    /**
     * Needs a "projectKey" entry in the context. The filter is applied locally as a
     * case-insensitive substring match on the type name, and maxResult does not limit this list.
     */
    @Override
    public DynamicValuesOutput getIssueTypes(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {

        validateDynamicValuesInput(dynamicValuesInput, true);
        String projectKey = getValueFromPluginContext(dynamicValuesInput.getPluginServiceContext(), "projectKey");
        LOG.debug("Project key found from context: [{}].", projectKey);

        PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(dynamicValuesInput.getEndPointProperties());

        List<IssueType> issueTypes;
        try {
            issueTypes = JiraRestUtil.getIssueTypes(apiParameters, projectKey);
        } catch (IOException e) {
            throw new JiraException(Utils.handleException(e, String.format("get issue types under project: [%s]", projectKey)));
        }

        if (CollectionUtils.isEmpty(issueTypes)) {
            throw new JiraException(String.format("No issue types found by name/key: [%s] under project: [%s]...", filter, projectKey));
        }

        LOG.debug("[{}] Issue Types found...", issueTypes.size());

        // Types named "Sub-task" are dropped in any letter case. removeIf returns true only when
        // something was removed, so the log line appears only then.
        if (issueTypes.removeIf(it -> "Sub-task".equalsIgnoreCase(it.getName()))) {
            LOG.debug("[{}] removed from the issue types found", "Sub-task");
        }

        LOG.debug("Issue types fetched: {}", issueTypes.stream().map(i -> i.getId() + ":" + i.getName()).collect(Collectors.toList()));

        List<SerializablePair> list = new ArrayList<>();
        for (IssueType issueType : issueTypes) {
            // A blank filter keeps every type. With the filter "BUG", the names "Bug" and "Bugfix"
            // both match because both sides are lower-cased first.
            if (StringUtils.isBlank(filter) || issueType.getName().toLowerCase().contains(filter.toLowerCase())) {
                list.add(new SerializablePair(issueType.getName(), issueType.getName()));
            }
        }

        return buildDynamicValuesResponse(list);
    }

    /**
     * Returns the string form of the pair's value. It throws JiraException when the key is absent
     * or its value is null, and an empty string value is returned as is.
     */
    private String getValueFromPluginContext(Map<String, SerializablePair> pluginServiceContext, String key) {
        SerializablePair contextPair = pluginServiceContext.get(key);
        if (null != contextPair && null != contextPair.getValue()) {
            return contextPair.getValue().toString();
        } else {
            throw new JiraException(String.format("[%s] value must be provided within context...", key));
        }
    }

    /**
     * The context entry "issueId" supplies the issue key passed to Jira. Each pair holds the
     * transition id as an Integer with the transition name as its label.
     */
    @Override
    public DynamicValuesOutput getIssueTransitions(DynamicValuesInput dynamicValuesInput, String filter,
            int maxResult) {

        validateDynamicValuesInput(dynamicValuesInput, true);
        String issueKey = getValueFromPluginContext(dynamicValuesInput.getPluginServiceContext(), "issueId");

        PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(dynamicValuesInput.getEndPointProperties());

        GetTransitionsResponse transitions = null;
        try {
            transitions = JiraRestUtil.getIssueTransitions(apiParameters, issueKey);
        } catch (IOException e) {
            throw new JiraException(Utils.handleException(e, "get transitions"));
        }

        if (CollectionUtils.isEmpty(transitions.getTransitions())) {
            throw new JiraException(String.format("No transitions found by name/key: [%s]...", filter));
        }

        LOG.debug("Transitions: {}", transitions);

        List<SerializablePair> list = new ArrayList<>();
        for (Transition transition : transitions.getTransitions()) {
            // Unlike the issue type filter, this match is case-sensitive: the filter "Do" matches
            // "Done" but not "done".
            if (StringUtils.isEmpty(filter) || transition.getName().contains(filter)) {
                // Integer.valueOf throws NumberFormatException if a transition id is not a decimal
                // number.
                list.add(new SerializablePair(Integer.valueOf(transition.getId()), transition.getName()));
            }
        }

        return buildDynamicValuesResponse(list);
    }

    /**
     * Fetches only the project and issuetype fields of the issue named by "issueId". Utils then
     * derives the statuses that issue can reach, and the filter is a case-sensitive substring
     * match.
     */
    @Override
    public DynamicValuesOutput getRequiredStatuses(DynamicValuesInput dynamicValuesInput, String filter,
            int maxResult) {
        validateDynamicValuesInput(dynamicValuesInput, true);

        String issueKey = getValueFromPluginContext(dynamicValuesInput.getPluginServiceContext(), "issueId");

        PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(dynamicValuesInput.getEndPointProperties());

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("fields", "project,issuetype");

        Issue issue = null;
        try {
            String issueResponseAsText = JiraRestUtil.getIssueDetails(apiParameters, issueKey, queryParams);
            // A blank response leaves issue null, which is reported below as missing details.
            if (StringUtils.isNotBlank(issueResponseAsText)) {
                issue = Utils.getObjectFromJsonString(issueResponseAsText, Issue.class);
            }
        } catch (IOException e) {
            throw new JiraException(Utils.handleException(e, "get issue details"));
        }

        if (null == issue) {
            throw new JiraException(String.format("No details found for specified issue key: [%s]...", issueKey));
        }

        List<String> validStatusForSpecifiedIssue = Utils.getPossibleStatusForSpecifiedIssue(apiParameters, issue);

        List<SerializablePair> list = new ArrayList<>();
        for (String status : validStatusForSpecifiedIssue) {
            if (StringUtils.isEmpty(filter) || status.contains(filter)) {
                list.add(new SerializablePair(status, status));
            }
        }

        return buildDynamicValuesResponse(list);
    }

    /**
     * Needs both "projectKey" and "issueType" in the context, because getValueFromPluginContext
     * throws when either is absent. It builds a JQL query and pages through the matching issues,
     * collecting keys until maxResult keys are gathered.
     */
    @Override
    public DynamicValuesOutput getIssueKeys(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {
        validateDynamicValuesInput(dynamicValuesInput, true);

        String projectKey = getValueFromPluginContext(dynamicValuesInput.getPluginServiceContext(), "projectKey");
        // The key is present at this point but may still be empty or whitespace, which is rejected
        // here.
        if (StringUtils.isBlank(projectKey)) {
            throw new JiraException("Project Key can't be empty!");
        }

        String jqlQuery = String.format("project = %s ", projectKey);

        String issueType = getValueFromPluginContext(dynamicValuesInput.getPluginServiceContext(), "issueType");
        // A blank issue type leaves out the type clause. For projectKey ABC and issueType Bug the
        // query becomes: project = ABC AND issuetype in ("Bug") ORDER BY key ASC.
        if (StringUtils.isNotBlank(issueType)) {
            jqlQuery += String.format("AND issuetype in (\"%s\") ", issueType);
        }

        jqlQuery += "ORDER BY key ASC";

        LOG.debug("JQL triggered: [{}]", jqlQuery);

        int startAt = 0;
        int maxResultToFetch = maxResult;
        // Keys are filtered locally, so fetch larger pages when a filter is given
        if (StringUtils.isNotBlank(filter)) {
            maxResultToFetch = Constants.MAX_RESULT_VAL;
        }

        PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(dynamicValuesInput.getEndPointProperties());
        List<SerializablePair> list = new ArrayList<>();
        int counter = 0;
        GetIssuesResponse issuesResponse;
        // Page through the results until enough keys are collected or no issues remain
        do {
            LOG.debug("Iteration- [{}] to get Issue Keys...", ++counter);
            try {
                issuesResponse = JiraRestUtil.getIssues(apiParameters, jqlQuery, startAt, maxResultToFetch);
            } catch (IOException e) {
                throw new JiraException(Utils.handleException(e, "get issue keys"));
            }

            // An empty page on any pass ends the call with an exception, even when earlier pages
            // had already added keys.
            if (null == issuesResponse || CollectionUtils.isEmpty(issuesResponse.getIssues())) {
                throw new JiraException(String.format("No issues found for specified project: [%s]...", projectKey));
            }

            List<Issue> issues = issuesResponse.getIssues();
            for (Issue issue : issues) {
                // Blank filter keeps every key; otherwise a case-insensitive substring match, so
                // "abc-1" matches ABC-1 and ABC-12.
                if (StringUtils.isBlank(filter) || issue.getKey().toLowerCase().contains(filter.toLowerCase())) {
                    list.add(new SerializablePair(issue.getKey(), issue.getKey()));
                }
                // Stops scanning the current page once maxResult keys are held. The loop condition
                // below then ends the paging.
                if (list.size() == maxResult) {
                    break;
                }
            }

            // Advances by the page size the server reports, not the size requested. For example,
            // with 1000 requested, the server answering with pages of 100 and a total of 250, the
            // passes start at 0, 100 and 200, and the loop ends when startAt reaches 300.
            startAt += issuesResponse.getMaxResults();
            LOG.debug("[{}] results processed...", startAt);
        } while (issuesResponse.getTotal() > startAt && list.size() < maxResult);

        return buildDynamicValuesResponse(list);
    }

    /**
     * Fetches only the project field of the issue named by "issueId". Utils then collects that
     * project's roles, and the filter is a case-sensitive substring match.
     */
    @Override
    public DynamicValuesOutput getProjectRoles(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {
        validateDynamicValuesInput(dynamicValuesInput, true);

        String issueKey = getValueFromPluginContext(dynamicValuesInput.getPluginServiceContext(), "issueId");

        PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(dynamicValuesInput.getEndPointProperties());

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("fields", "project");

        Issue issue = null;
        try {
            String issueResponseAsText = JiraRestUtil.getIssueDetails(apiParameters, issueKey, queryParams);
            if (StringUtils.isNotBlank(issueResponseAsText)) {
                issue = Utils.getObjectFromJsonString(issueResponseAsText, Issue.class);
            }
        } catch (IOException e) {
            throw new JiraException(Utils.handleException(e, "get issue keys"));
        }

        if (null == issue) {
            throw new JiraException(String.format("No details found for specified issue key: [%s]...", issueKey));
        }

        Set<String> rolesForSpecifiedIssueProject = Utils.getAllRolesForSpecifiedIssueProject(apiParameters, issue);

        List<SerializablePair> list = new ArrayList<>();
        for (String role : rolesForSpecifiedIssueProject) {
            if (StringUtils.isEmpty(filter) || role.contains(filter)) {
                list.add(new SerializablePair(role, role));
            }
        }

        return buildDynamicValuesResponse(list);
    }

    /**
     * Reports the number of results as the list size, so it always agrees with the values set.
     */
    private DynamicValuesOutput buildDynamicValuesResponse(List<SerializablePair> list) {
        DynamicValuesOutput dynamicValuesOutput = new DynamicValuesOutput();
        dynamicValuesOutput.setNumOfResults(list.size());
        dynamicValuesOutput.setValues(list);
        LOG.info("Returning [{}] items...", list.size());
        return dynamicValuesOutput;
    }

    /**
     * A null or empty endpoint map fails in every case. A null or empty context map fails only
     * when validateContext is true. Both failures are plain RuntimeExceptions, not JiraException.
     */
    private void validateDynamicValuesInput(DynamicValuesInput dynamicValuesInput, boolean validateContext) {
        Map<String, String> endPointProperties = dynamicValuesInput.getEndPointProperties();
        if (MapUtils.isEmpty(endPointProperties)) {
            throw new RuntimeException("Endpoint properties must be provided");
        }
        Map<String, SerializablePair> pluginServiceContext = dynamicValuesInput.getPluginServiceContext();
        if (validateContext && MapUtils.isEmpty(pluginServiceContext)) {
            throw new RuntimeException("Plug-in service context must be provided");
        }
    }
}
