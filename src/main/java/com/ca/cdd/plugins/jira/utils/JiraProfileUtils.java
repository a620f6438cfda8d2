package com.ca.cdd.plugins.jira.utils;

import com.ca.cdd.plugins.jira.exceptions.JiraException;
import com.ca.cdd.plugins.shared.profiles.Profile;
import com.ca.cdd.plugins.shared.profiles.ProfileParameter;
import com.ca.cdd.plugins.shared.profiles.ProfileService;
import com.ca.cdd.plugins.shared.profiles.ProfilesHolder;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.jayway.jsonpath.JsonPath;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class used for extracting/decorating data in profile aware format.
 */
public class JiraProfileUtils {

    private static final Logger LOG = LoggerFactory.getLogger(JiraProfileUtils.class);

    /**
     * Extracts Jira issueKey for sync commands. issueKey parameter can be used in Map as it was, or in profile aware way - "issueKey-%ProfileName%".
     *
     * @param taskProperties task properties map.
     * @return string value of Jira issueKey parameter.
     */
    public static String getIssueKey(Map<String, String> taskProperties) {
        String issueKey = taskProperties.get(Constants.ISSUE_KEY);
        String inputProfile = taskProperties.get("inputProfile");
        if (StringUtils.isNotBlank(inputProfile)) {
            Profile profile = ProfilesHolder.getInstance().getProfiles().getProfileByName(inputProfile);
            // A found profile replaces the plain key with "issueKey-<profile name>", e.g. profile
            // "Prod" reads "issueKey-Prod". If that suffixed key is absent, the result is null and
            // the plain issueKey is not used as a fallback. An unknown profile name keeps the
            // plain key.
            issueKey = profile != null ? taskProperties.get(Constants.ISSUE_KEY + "-" + profile.getName()) : issueKey;
        }
        return issueKey;
    }

    /**
     * Retrieves profile and service details from serviceUrl and outputProfile and update External Task result with output parameters in profile aware format.
     *
     * @param externalTaskResult  external task result view model.
     * @param issueResponseAsText string value of issue response.
     * @param outputProfile       output profile name.
     * @param serviceUrl          url value.
     */
    public static void setOutputParameters(ExternalTaskResult externalTaskResult, String issueResponseAsText, String outputProfile, String serviceUrl) {
        // A missing profile, service or parameter list is only logged. The result is left
        // untouched and no error is raised.
        Profile profile = ProfilesHolder.getInstance().getProfiles().getProfileByName(outputProfile);
        if (profile == null) {
            LOG.warn("No Profile found by name: [{}].", outputProfile);
            return;
        }

        ProfileService profileService = profile.getServiceByUrl(serviceUrl);
        if (profileService == null) {
            LOG.warn("No Profile service found by url: [{}].", serviceUrl);
            return;
        }

        List<ProfileParameter> outputParameters = profileService.getTaskOutputParameters();
        if (CollectionUtils.isEmpty(outputParameters)) {
            LOG.warn("No Output parameters found for Profile: [{}] and Service url: [{}].", outputProfile, serviceUrl);
            return;
        }

        try {
            decorateOutputParameters(externalTaskResult, issueResponseAsText, outputParameters);
        } catch (Exception e) {
            // Every failure during decoration becomes a new JiraException built from
            // Utils.handleException. This includes the JiraExceptions thrown inside
            // decorateOutputParameters.
            throw new JiraException(Utils.handleException(e, "decorate output parameters"));
        }
    }

    /**
     * Decorates ExternalTaskResult object with output parameters from profileParameters.
     *
     * @param externalTaskResult external task result view model.
     * @param issueResponseAsText String value of issue's Response JSON.
     * @param outputParameters    list of output parameters defined in Jira Profile.
     * @throws URISyntaxException if the issue's self URI has invalid syntax.
     */
    private static void decorateOutputParameters(ExternalTaskResult externalTaskResult, String issueResponseAsText, List<ProfileParameter> outputParameters) throws URISyntaxException {
        // Both fields are required up front. If either is missing, the read throws before any
        // parameter is set.
        String selfUri = JsonPath.read(issueResponseAsText, "$.self");
        String issueKey = JsonPath.read(issueResponseAsText, "$.key");
        // Parameters are handled in list order, and the first failure stops the loop. Parameters
        // already set on externalTaskResult stay set.
        for (ProfileParameter parameter : outputParameters) {
            String paramName = parameter.getName();
            String metadata = parameter.getMetadata();
            if (StringUtils.isBlank(metadata)) {
                String errorMsg = String.format("Metadata is missing, can't set output parameter value for: [%s]", paramName);
                throw new JiraException(errorMsg);
            }
            Object objValue;
            try {
                // The metadata is a JsonPath expression evaluated against the whole issue
                // response, for example "$.fields.status.name". A path that does not exist throws
                // here.
                objValue = JsonPath.read(issueResponseAsText, metadata);
            } catch (Exception e) {
                throw new JiraException(Utils.handleException(e, String.format("read json field: [%s] to get value of [%s].", metadata, paramName)));
            }
            // The path exists but holds JSON null. This is treated as an error, not as an empty
            // output value.
            if (null == objValue) {
                String errorMsg = String.format(
                        "Issue field [%s -> %s] doesn't exist at the specified Jira Issue: [%s]. " +
                                "Please check the issue fields: [%s].",
                        paramName, metadata, issueKey, Utils.getIssueLink(new URI(selfUri), issueKey));
                LOG.error(errorMsg);
                throw new JiraException(errorMsg);
            } else {
                LOG.debug("Setting Output Parameter: Name - [{}], Metadata: [{}], Value - [{}]", parameter.getName(), metadata, objValue);
                // Values that are not strings, such as objects or arrays, are stored using their
                // toString() form.
                externalTaskResult.setOutputParameter(parameter.getName(), objValue.toString());
            }
        }
    }
}
