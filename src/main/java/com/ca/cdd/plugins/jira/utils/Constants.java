package com.ca.cdd.plugins.jira.utils;

public class Constants {

    // ---------------  Security data names ---------------------------------------------------------------------------
    public static final String URL = "url";
    public static final String AUTH_METHOD = "authenticationMethod";
    public static final String BASIC_AUTH_METHOD = "Basic";
    /**
     * The auth-method value is this label, not the HTTP scheme word "Bearer", so values compared
     * against AUTH_METHOD must match this exact text, spaces included.
     */
    public static final String BEARER_AUTH_METHOD = "Personal Access Token";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String PERSONAL_ACCESS_TOKEN = "personalAccessToken";
    public static final String TRUST_ANY_SSL_CERTIFICATE = "trustAnySSLCertificate";
    /**
     * This is the Jira REST API version 2 prefix, which is appended after the configured server
     * URL.
     */
    public static final String BASE_PATH = "/rest/api/2";

    public static final String USE_PROXY = "useProxy";
    public static final String PROXY_URL = "proxyServerUrl";
    public static final String PROXY_USERNAME = "proxyServerUsername";
    public static final String PROXY_PASSWORD = "proxyServerPassword";
    // ---------------  Task data names ---------------------------------------------------------------------------
    public static final String PROJECT_KEY = "projectKey";
    public static final String ISSUE_KEY = "issueKey";
    public static final String ISSUE_TYPE = "issueType";
    public static final String ISSUE_ID = "issueId";
    public static final String REQUIRED_STATUS = "requiredStatus";
    public static final String PROJECT_STATUSES = "projectStatuses";
    public static final String COMMENT = "comment";
    public static final String ROLE = "role";
    public static final String SUMMARY = "summary";
    public static final String FILTER_KEY = "filter";
    /**
     * This is a task property key. It differs from Jira's own "maxResults" query parameter, so it
     * cannot be passed to Jira unchanged.
     */
    public static final String MAX_RESULTS = "max_results";
    /**
     * Unlike the camelCase task property keys, SUBTASK, EPIC and EPIC_NAME_FIELD are Jira issue
     * type and field names, matched against the exact text Jira uses.
     */
    public static final String SUBTASK = "Sub-task";
    public static final String PRIORITY = "priority";
    public static final String EPIC_NAME = "epicName";
    public static final String EPIC = "Epic";
    public static final String EPIC_NAME_FIELD = "Epic Name";
    public static final String DUE_DATE = "dueDate";
    // -------------- Create/Update Issue -------------------------------------------------------------------------------
    public static final String ADVANCED = "advanced";
    public static final String AFFECT_VERSIONS = "affectVersions";
    public static final String FIX_VERSIONS = "fixVersions";
    public static final String ASSIGNEE = "assignee";
    public static final String REPORTER = "reporter";
    public static final String ENVIRONMENT = "environment";
    public static final String DESCRIPTION = "description";
    public static final String LABELS = "labels";
    public static final String CUSTOM_FIELDS = "customFields";  // Custom fields option
    // -------------- Apply Transition ----------------------------------------------------------------------------------
    public static final String TRANSITION = "transition";       // Apply Transition option
    public static final String RESOLUTION = "resolution";
    // -------------- Field Types ---------------------------------------------------------------------------------------
    public static final String ARRAY = "array";
    public static final String STRING = "string";
    public static final String OPTION = "option";
    public static final String OPTION_WITH_CHILD = "option-with-child";
    // ---------------  Common keys -----------------------------------------------------------------------------------
    // search common
    public static final String EMBED = "embed";
    // Checkpoint data
    public static final String PARENT_CONTENT_ITEMS = "parent-content-items";
    // Jira api params
    public static final String QUERY = "query";
    /**
     * The string value, not the constant name, is the key that is stored and read, so the string
     * must not be changed on its own.
     */
    public static final String ALL_CONTENT_ITEMS_FETCHED = "allContentItmesFetched";
    public static final String START_AT = "startAt";
    public static final String TOTAL = "total";
    public static final String VISITED_IDS = "visitedIds";
    public static final String PARENT_IDS = "parentIds";
    public static final String PROCESSED_PARENT_IDS = "processedParentIds";
    /*
    The maximum number of results requested per operation.
    If the number of items produced by the operation exceeds maxResults, then the startAt and total
    response properties are returned. These properties can be used to build the next request.
    */
    public static final int MAX_RESULT_VAL = 100;
    // indicates last parent's id which is analyzed
    public static final String PARENT_ID_INDEX = "parentIdIndex";
    // indicates last content's id which is analyzed
    public static final String CONTENT_ID_INDEX = "contentIdIndex";
    public static final String PROCESSED_CONTENT_IDS = "processedContentIds";  // list of processed contentIds
    public static final String SELF_URI = "selfURI";    // URL of the source which fetched content is displayed on
    /**
     * This is the path segment of Jira's web view of an issue, as in <server>/browse/<issueKey>.
     */
    public static final String BROWSE = "browse";
    // Policy parameters
    public static final String POLL_INTERVAL = "pollInterval";
    /**
     * This is a string, not a number, so it must be parsed before any arithmetic, just like a poll
     * interval read from the parameters.
     */
    public static final String DEFAULT_POLL_INTERVAL = "120";
    // Plugin
    public static final String PLUGIN_ICON = "Jira.png";
}
