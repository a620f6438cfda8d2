/*
 * Wraps Jira's REST API version 2 as blocking static calls that read or change issues, comments,
 * transitions, projects, issue types, priorities, versions, statuses, roles and assignable users.
 * Most public methods follow one sequence: build a URI from the configured base URL, store it as
 * the target URL on the caller's parameters object, build headers, open the HTTP client through
 * HttpUtils, run a GET or POST, map the body through Utils, and in finally close the response and
 * then the client. The client is opened and closed inside HttpUtils without a handle being passed
 * around, and every public method is static synchronized on the class, so only one request runs at
 * a time. Failures inside each try are caught as Throwable and rethrown as JiraException, while
 * IOException stays declared for response.close() in finally.
 */
package com.ca.cdd.plugins.jira.utils;

import com.ca.cdd.plugins.jira.exceptions.JiraException;
import com.ca.cdd.plugins.jira.model.AddIssueComment;
import com.ca.cdd.plugins.jira.model.FieldsMetaData;
import com.ca.cdd.plugins.jira.model.GetIssuesResponse;
import com.ca.cdd.plugins.jira.model.GetTransitionsResponse;
import com.ca.cdd.plugins.jira.model.IssueTypesMetaData;
import com.ca.cdd.plugins.jira.model.Project;
import com.ca.cdd.plugins.jira.model.ProjectPickerResponse;
import com.ca.cdd.plugins.jira.model.User;
import com.ca.cdd.plugins.jira.model.issue.Fields;
import com.ca.cdd.plugins.jira.model.issue.Issue;
import com.ca.cdd.plugins.jira.model.issue.IssueType;
import com.ca.cdd.plugins.jira.model.issue.PrioritiesHolder;
import com.ca.cdd.plugins.jira.model.issue.RoleVisibility;
import com.ca.cdd.plugins.jira.model.issue.Version;
import com.ca.cdd.plugins.shared.common.PluginEndpointApiParameters;
import com.ca.cdd.plugins.shared.utils.HttpUtils;
import com.ca.cdd.plugins.shared.utils.UrlUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state; the shared state is the client inside HttpUtils and the caller's
 * PluginEndpointApiParameters, whose target URL each call overwrites with its own, so a caller
 * should not rely on that target URL after a later call.
 */
public class JiraRestUtil {
    private static final Logger LOG = LoggerFactory.getLogger(JiraRestUtil.class);

    /**
     * Calls the myself resource with the supplied credentials; success means only that executeGet
     * returned without throwing, since the response is neither null-checked nor read before the
     * success log.
     */
    public static synchronized void testConnection(
            PluginEndpointApiParameters apiParameters
    ) throws IOException {
        CloseableHttpResponse response = null;
        try {
            // Unlike the other methods, the base URL goes to buildUri as given, with the API path
            // as a separate segment, rather than through Utils.normalizeApiUrl.
            URI uri = UrlUtils.buildUri(apiParameters.getUrl(), "/rest/api/2", "myself");
            // The target URL is recorded on the parameters object before the request because
            // executeGet receives only the parameters and headers, not the URI.
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            LOG.debug("Getting user details to test connection using API: [{}].", apiParameters.getTargetUrl());
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);

            LOG.info("Connectivity test is successful.");
        } catch (Throwable e) {
            // Catching Throwable means runtime errors and JiraExceptions alike reach the caller as
            // one JiraException, whose message Utils.handleException builds for the named
            // operation.
            throw new JiraException(Utils.handleException(e, "test connection"));
        } finally {
            // Closing the response can throw IOException, which is why the method declares it even
            // though the try rethrows everything as JiraException.
            if (null != response) {
                response.close();
            }
            // The client is closed on success and failure alike, and each call runs initHttpClient
            // again, so no call reuses a client left open by another.
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * Fetches one issue by key, passing queryParams to the URI unchanged, and returns the body as
     * text rather than a mapped object, leaving parsing to the caller.
     */
    public static synchronized String getIssueDetails(
            PluginEndpointApiParameters apiParameters,
            String issueKey,
            Map<String, String> queryParams
    ) throws IOException {
        CloseableHttpResponse response = null;
        try {
            // The normalized base is concatenated with rest/api/2 with no slash added, so this
            // relies on normalizeApiUrl returning a base ending in a slash; a base of host/ gives
            // host/rest/api/2, and the issue key becomes the segment after /issue.
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/issue", issueKey, queryParams);
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            LOG.debug("Getting issue details using API: [{}].", uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            // This JiraException is itself caught by the Throwable handler below, so the caller
            // sees the message Utils.handleException builds from it.
            if (null == response) {
                throw new JiraException("Null response returned while trying to get issue details...");
            }
            return Utils.getIssueResponseAsText(response);
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get issue details"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * Posts a comment to the issue whose key is in the issueId property, builds the JSON body from
     * the comment and role properties, and returns the created comment as mapped from the
     * response.
     */
    public static synchronized AddIssueComment addIssueComment(
            PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties) throws IOException {
        String issueKey = taskProperties.get("issueId");
        CloseableHttpResponse response = null;
        try {
            // A missing issueId property puts the literal text null into the path, since Java
            // string concatenation turns a null reference into "null".
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/issue", issueKey + "/" + "comment");
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            // The JSON content type is added because this POST carries a JSON body.
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Adding issue comment using API: [{}].", uri);
            // The body is serialized before initHttpClient runs, so a serialization failure throws
            // before any request is made, although finally still calls closeHttpClient.
            String requestJson = prepareAddIssueCommentRequestBody(taskProperties);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executePost(apiParameters, headers, requestJson);
            if (null == response) {
                throw new JiraException("Null response returned while trying to add issue comment...");
            }
            return Utils.extractFromResponse(response, AddIssueComment.class);
        } catch (Throwable e) {
            // Unlike the read methods, write failures are logged here with the stack trace and
            // wrapped with a message built from e.getMessage() instead of Utils.handleException.
            String errorMsg =
                    String.format("An error occurred while trying to add issue comment...Error is: [%s].", e.getMessage());
            LOG.error(errorMsg, e);
            throw new JiraException(errorMsg);
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * The comment property becomes the body, and a non-blank role property adds a visibility of
     * type role naming that role. For comment=Deployed and role=Developers the request carries
     * both; with role blank or absent only the body is set.
     */
    private static String prepareAddIssueCommentRequestBody(Map<String, String> taskProperties) {
        AddIssueComment request = new AddIssueComment();
        request.setBody(taskProperties.get("comment"));
        String role = taskProperties.get("role");
        if (StringUtils.isNotBlank(role)) {
            RoleVisibility roleVisibility = new RoleVisibility("role");
            roleVisibility.setValue(role);
            request.setVisibility(roleVisibility);
        }
        try {
            // A new ObjectMapper is made per call; a JsonProcessingException becomes a
            // JiraException, which addIssueComment catches and rewraps with its own prefix.
            String requestJson = new ObjectMapper().writeValueAsString(request);
            LOG.debug("Add Issue Comment Request Body: [{}].", requestJson);
            return requestJson;
        } catch (JsonProcessingException e) {
            String errString =
                    String.format("An error occurred while trying to convert AddIssueCommentRequest to String. Error is: [%s].", e.getMessage());
            LOG.error(errString);
            throw new JiraException(errString);
        }
    }

    /**
     * Creates an issue from the task properties and returns the Issue mapped from the response.
     * The body is built first, from both the parameters and the properties, and the target URL is
     * set only afterwards, so whatever body building leaves in that field is replaced before the
     * POST.
     */
    public static synchronized Issue createIssue(
            PluginEndpointApiParameters apiParameters,
            Map<String, String> taskProperties
    ) throws IOException {
        CloseableHttpResponse response = null;
        try {
            String requestJson = Utils.prepareCreateIssueRequestBody(apiParameters, taskProperties);
            // The URI ends at the bare /issue collection with no further segment, and the POST
            // goes there.
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2", "/issue");
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Create issue using API: [{}].", uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executePost(apiParameters, headers, requestJson);
            if (null == response) {
                throw new JiraException("Null response returned while trying to create an issue...");
            }
            return Utils.extractFromResponse(response, Issue.class);
        } catch (Throwable e) {
            String errorMsg =
                    String.format("An error occurred while trying to create an issue...Error is: [%s].", e.getMessage());
            LOG.error(errorMsg, e);
            throw new JiraException(errorMsg);
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }
    /**
     *
     * @param apiParameters
     * @param filter - Filter option is ignored if it's blank string with white spaces
     * @param maxResults
     * @return List<Project> - All projects in case filter is unspecified
     * Filtered projects in case filter is specified
     * @throws IOException
     */
    public static synchronized List<Project> getProjects(
            PluginEndpointApiParameters apiParameters,
            String filter,
            int maxResults
    ) throws IOException {
        CloseableHttpResponse response = null;
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("maxResults", String.valueOf(maxResults));
        // A non-blank filter is sent as query; otherwise allowEmptyQuery=true is sent instead. For
        // filter "  " and maxResults 20 the query holds maxResults=20 and allowEmptyQuery=true;
        // for filter CORE it holds maxResults=20 and query=CORE.
        if(StringUtils.isNotBlank(filter)) {
            queryParams.put("query", filter);
        }
        else {
            queryParams.put("allowEmptyQuery", Boolean.TRUE.toString());
        }
        try {
            // The projects/picker resource wraps its list in an object, hence the
            // ProjectPickerResponse step before the list is returned.
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/projects", "picker", queryParams);
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Picking at max [{}] projects filtered by: [{}] using API: [{}].", maxResults, filter, uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get all projects...");
            }
            ProjectPickerResponse projectPickerResponse = Utils.extractFromResponse(response, ProjectPickerResponse.class);
            // Only the project list is returned; the other fields of the picker response are
            // dropped.
            return projectPickerResponse.getProjects();
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get project details"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * Fetches one project using the key as the segment after /project and maps the body to
     * Project.
     */
    public static synchronized Project getProjectByKey(
            PluginEndpointApiParameters apiParameters, String projectKey
    ) throws IOException {
        CloseableHttpResponse response = null;

        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/project", projectKey);
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting project details using API: [{}].", uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get project details...");
            }
            return Utils.extractFromResponse(response, Project.class);
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get project details"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * Lists the issue types offered by the createmeta resource for a project, with a single
     * request.
     */
    public static synchronized List<IssueType> getIssueTypes(
            PluginEndpointApiParameters apiParameters, String projectKey) throws IOException {
        CloseableHttpResponse response = null;
        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/issue/createmeta",
                    projectKey + "/" + "issuetypes");
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting issue types using API: [{}].", uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get issue types...");
            }
            IssueTypesMetaData issueTypesMetaData = Utils.extractFromResponse(response, IssueTypesMetaData.class);
            // The total is only logged; the returned list holds just the values present in this
            // one response.
            LOG.debug("[{}] issue types found...", issueTypesMetaData.getTotal());
            return issueTypesMetaData.getValues();
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get issue types metadata"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }


    /**
     * Requests one page of priorities for a project, optionally narrowed by name. projectId goes
     * through String.valueOf, so a null id is sent as the text null, and a blank priorityName
     * leaves out the query parameter. For id 10000 and name High the query is projectIds=10000 and
     * query=High.
     */
    public static synchronized PrioritiesHolder getPriority(
            PluginEndpointApiParameters apiParameters, Long projectId, String priorityName) throws IOException {
        CloseableHttpResponse response = null;
        Map<String,String> queryParams = new HashMap<>();
        queryParams.put("projectIds", String.valueOf(projectId));
        if(StringUtils.isNotBlank(priorityName)){
            queryParams.put("query",priorityName);
        }
        try {
            // joinWith builds priority/page, and the leading slash makes /priority/page the path
            // under the API root.
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/" + StringUtils.joinWith("/",
                        "priority","page"), queryParams);
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting priorities using API: [{}].", uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get priorities...");
            }
            return Utils.extractFromResponse(response, PrioritiesHolder.class);
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get priorities"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }

    }

    /**
     * Fetches field metadata for one issue type in one project, using the projectKey task property
     * and the id of the issue type already set on fields. For project CORE and type id 10001 the
     * path ends in /issue/createmeta/CORE/issuetypes/10001. A null issue type on fields throws
     * inside the try and surfaces as JiraException.
     */
    public static synchronized FieldsMetaData getIssueTypesMetaFields(
            PluginEndpointApiParameters apiParameters,
            Map<String, String> taskProperties,
            Fields fields
    ) throws IOException {
        CloseableHttpResponse response = null;
        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/issue/createmeta",
                    StringUtils.joinWith("/", taskProperties.get("projectKey"), "issuetypes", fields.getIssueType().getId()));
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting issue types meta fields using API: [{}].", uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get issue types meta fields...");
            }
            return Utils.extractFromResponse(response, FieldsMetaData.class);
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get issue types meta fields"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * Searches the users assignable in a project by username and returns the one whose name equals
     * assignee ignoring case, or null when users come back but none matches.
     */
    public static synchronized User searchAssignableUser(PluginEndpointApiParameters apiParameters,
                                                         String assignee, String projectKey) throws IOException {
        CloseableHttpResponse response = null;
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("username", assignee);
        queryParams.put("project", projectKey);

        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/user", StringUtils.joinWith("/", "assignable", "search"), queryParams);
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting assignable users to specified project: [{}] using API: [{}].", projectKey, uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get assignable users to specified project...");
            }

            List<User> users = Utils.extractListFromResponse(response, User.class);
            // An empty result is raised as JiraException, then caught below and passed through
            // Utils.handleException, so the caller receives the message that helper builds from
            // it.
            if (CollectionUtils.isEmpty(users)) {
                throw new JiraException(String.format("No assignable users found with specified username: [%s] under project: [%s]", assignee, projectKey));
            }
            // Only the first user whose name equals assignee ignoring case is returned: for
            // assignee dev1 and results dev10 and DEV1, DEV1 is returned. A user with a null name
            // throws here and surfaces as JiraException.
            for (User user : users) {
                if (user.getName().equalsIgnoreCase(assignee)) {
                    return user;
                }
            }
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "search assignable users"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
        // Reached only when users were found but none matched, after finally has closed the
        // response and the client.
        return null;
    }

    /**
     * Reads the transitions resource of an issue and returns it mapped to GetTransitionsResponse;
     * updateIssueStatus POSTs to this same path.
     */
    public static synchronized GetTransitionsResponse getIssueTransitions(PluginEndpointApiParameters apiParameters, String issueKey) throws IOException {
        CloseableHttpResponse response = null;
        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/issue", StringUtils.joinWith("/", issueKey, "transitions"));
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting issue: [{}] transitions using API: [{}].", issueKey, uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get issue transitions...");
            }

            return Utils.extractFromResponse(response, GetTransitionsResponse.class);
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get issue transitions"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * POSTs to the issue's transitions resource with a body from
     * Utils.prepareUpdateIssueStatusRequestBody, built from the task properties and transitionId.
     * The response body is never read, so success means only a non-null response and no exception
     * from executePost.
     */
    public static synchronized void updateIssueStatus(PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties,
                                                      int transitionId) throws IOException {
        String issueKey = taskProperties.get("issueId");
        CloseableHttpResponse response = null;
        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/issue", issueKey + "/" + "transitions");
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Updating issue status using API: [{}].", uri);
            String requestJson = Utils.prepareUpdateIssueStatusRequestBody(taskProperties, transitionId);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executePost(apiParameters, headers, requestJson);
            if (null == response) {
                throw new JiraException("Null response returned while trying to update issue status...");
            }
        } catch (Throwable e) {
            String errorMsg =
                    String.format("An error occurred while trying to update issue status...Error is: [%s].", e.getMessage());
            LOG.error(errorMsg, e);
            throw new JiraException(errorMsg);
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * The versions resource answers with a JSON array, so the body is mapped with
     * extractListFromResponse instead of a wrapper type.
     */
    public static synchronized List<Version> getProjectVersions(
            PluginEndpointApiParameters apiParameters, String projectKey) throws IOException {
        CloseableHttpResponse response = null;
        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/project", StringUtils.joinWith("/", projectKey, "versions"));
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting project versions using API: [{}].", uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get project versions...");
            }

            return Utils.extractListFromResponse(response, Version.class);
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get project versions"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }
    /**
     * Jira's project statuses resource returns one entry per issue type, each with its statuses,
     * which is why the body is mapped to a list of IssueType.
     */
    public static synchronized List<IssueType> getAllStatusForProject(PluginEndpointApiParameters apiParameters, String projectKey) throws IOException {
        CloseableHttpResponse response = null;
        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/project", StringUtils.joinWith("/", projectKey, "statuses"));
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting all status for specified project: [{}] using API: [{}].", projectKey, uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException("Null response returned while trying to get all status for specified project...");
            }
            return Utils.extractListFromResponse(response, IssueType.class);
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get all status for specified project"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * Returns the project's roles as the raw JSON object. Mapping to HashMap.class gives an
     * unparameterized map, so the String-to-String view is unchecked: a non-string value would
     * fail only where a caller reads it as a String.
     */
    public static synchronized Map<String, String> getAllRolesForProject(PluginEndpointApiParameters apiParameters,
                                                                         String projectKey) throws IOException {
        CloseableHttpResponse response = null;
        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/project", StringUtils.joinWith("/", projectKey, "role"));
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Getting all roles for specified project: [{}] using API: [{}].", projectKey, uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException(String.format("Null response returned while trying to get all roles for specified project: [%s]...", projectKey));
            }
            return Utils.extractFromResponse(response, HashMap.class);
        } catch (Throwable e) {
            throw new JiraException(Utils.handleException(e, "get all roles for specified project"));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }

    /**
     * Runs a JQL search and returns one page of results. startAt is the zero-based offset and
     * maxResults the page size, so a caller walking 120 matches with page size 50 asks for startAt
     * 0, 50 and 100.
     */
    public static synchronized GetIssuesResponse getIssues(
            PluginEndpointApiParameters apiParameters, String jqlString, int startAt, int maxResults) throws IOException {
        CloseableHttpResponse response = null;
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("jql", jqlString);
        // Only these fields are requested for each issue, so other fields are not returned by the
        // server and the response stays small.
        queryParams.put("fields", "id,key,issuetype,summary,status,parent,resolutiondate");
        queryParams.put("startAt", String.valueOf(startAt));
        queryParams.put("maxResults", String.valueOf(maxResults));
        try {
            URI uri = UrlUtils.buildUri(Utils.normalizeApiUrl(apiParameters.getUrl()) + "rest/api/2",
                    "/search", queryParams);
            apiParameters.setTargetUrl(uri.toASCIIString());
            Map<String, String> headers = Utils.getHeaders(apiParameters);
            headers.put("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            LOG.debug("Searching for issues with JQL: [{}] startAt: [{}] to max results: [{}] using API: [{}].",
                    jqlString, startAt, maxResults, uri);
            HttpUtils.initHttpClient(apiParameters);
            response = HttpUtils.executeGet(apiParameters, headers);
            if (null == response) {
                throw new JiraException(
                        String.format("Null response returned while trying to search for issues with JQL: [%s]...", jqlString));
            }
            return Utils.extractFromResponse(response, GetIssuesResponse.class);
        } catch (Throwable e) {
            // The JQL is put into the operation text so the error message names the query that
            // failed.
            throw new JiraException(Utils.handleException(e, String.format("search for issues with JQL: [%s]", jqlString)));
        } finally {
            if (null != response) {
                response.close();
            }
            HttpUtils.closeHttpClient();
        }
    }
}
