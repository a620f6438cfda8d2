/*
 * Static checks that run before a Jira request or task, each throwing as soon as one required
 * input is absent. Endpoint settings are checked inline and raise InvalidInputException. Task and
 * content-source maps raise PluginMissingInputException when the map itself is null, and each
 * required key is handed to PropertiesValidator in the order listed. No method returns a value, so
 * passing means no exception was thrown.
 */
package com.ca.cdd.plugins.jira.utils;

import com.ca.cdd.plugins.jira.exceptions.InvalidInputException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class ValidatorUtils {

    /**
     * Unlike the task validators below, an empty map is rejected here as well as a null one. The
     * checks run in a fixed order (url, authentication method, then credentials), so only the
     * first missing setting is reported.
     */
    public static void validateEndpointProperties(Map<String, String> endPointProperties) {
        if (MapUtils.isEmpty(endPointProperties)) {
            throw new InvalidInputException("Endpoint properties are not specified.");
        }

        // check url
        String url = endPointProperties.get("url");
        if (StringUtils.isBlank(url)) {
            throw new InvalidInputException("Url is not specified.");
        }
        // check authentication type
        String authMethod = endPointProperties.get("authenticationMethod");
        if (StringUtils.isBlank(authMethod)) {
            throw new InvalidInputException("Authentication method is not specified.");
        }

        // The method name is matched ignoring case, so "basic" and "BASIC" both need a username
        // and password. Any method other than Basic or Personal Access Token passes with no
        // credential check.
        if (authMethod.equalsIgnoreCase("Basic")) {
            String username = endPointProperties.get("username");
            if (StringUtils.isBlank(username)) {
                throw new InvalidInputException("Username is not specified.");
            }
            String password = endPointProperties.get("password");
            if (StringUtils.isBlank(password)) {
                throw new InvalidInputException("Password is not specified.");
            }
        } else if (authMethod.equalsIgnoreCase("Personal Access Token")) {
            String token = endPointProperties.get("personalAccessToken");
            if (StringUtils.isBlank(token)) {
                throw new InvalidInputException("PersonalAccess Token is not specified.");
            }
        }
    }
    /**
     * Only a null map is caught here. An empty map goes on to the key checks, where projectKey is
     * the first key tested.
     */
    public static void validateCreateIssueTaskProperties(Map<String, String> properties) {
        if (null == properties) {
            throw new PluginMissingInputException("Task Properties");
        }
        // check project key Name
        PropertiesValidator.validateMissingProperty(properties, "projectKey");

        // check issue type
        PropertiesValidator.validateMissingProperty(properties, "issueType");

        // check summary
        PropertiesValidator.validateMissingProperty(properties, "summary");
    }

    /**
     * Only issueKey is required; this method checks no other key.
     */
    public static void validateGetIssueTaskProperties(Map<String, String> properties) {
        if (null == properties) {
            throw new PluginMissingInputException("Task Properties");
        }
        // check issue key
        PropertiesValidator.validateMissingProperty(properties, "issueKey");
    }

    /**
     * The issue is named by issueId here, not by issueKey as when getting an issue.
     */
    public static void validateAddIssueCommentProperties(Map<String, String> properties) {
        if (null == properties) {
            throw new PluginMissingInputException("Task Properties");
        }
        // check issue id
        PropertiesValidator.validateMissingProperty(properties, "issueId");
        // check comment
        PropertiesValidator.validateMissingProperty(properties, "comment");
    }

    /**
     * transition is only checked for presence; whether it is a valid move for the issue is not
     * tested here.
     */
    public static void validateUpdateIssueStatusProperties(Map<String, String> properties) {
        if (null == properties) {
            throw new PluginMissingInputException("Task Properties");
        }
        // check issue id
        PropertiesValidator.validateMissingProperty(properties, "issueId");

        // check transition
        PropertiesValidator.validateMissingProperty(properties, "transition");
    }

    
    /**
     * requiredStatus is only checked for presence, not against any list of Jira statuses.
     */
    public static void validateWaitForApprovalProperties(Map<String, String> properties) {
        if (null == properties) {
            throw new PluginMissingInputException("Task Properties");
        }
        // check issue id
        PropertiesValidator.validateMissingProperty(properties, "issueId");

        // check required status
        PropertiesValidator.validateMissingProperty(properties, "requiredStatus");
    }
    
    /**
     * The message names content-source properties rather than task properties, and query is the
     * only required key.
     */
    public static void validateContentSourceProperties(Map<String, String> properties) {
        if (null == properties) {
            throw new PluginMissingInputException("Content Source Properties");
        }
        // check query
        PropertiesValidator.validateMissingProperty(properties, "query");
    }
}
