/*
 * Static helpers for a Jira plugin that turn endpoint properties into connection parameters and
 * authorization headers, and build JSON request bodies for creating issues and changing their
 * status. Both body builders resolve names typed by the user (project, issue type, priority,
 * versions, assignee, custom fields, transitions) into the ids Jira expects by calling
 * JiraRestUtil, and any failure is rethrown as a JiraException carrying the message from
 * handleException. The approval poll and the pagination and content-traversal helpers keep all
 * their state as comma-joined strings in the caller's executionContext map. That map is passed in,
 * changed in place and handed back, so values carry from one call to the next.
 */
package com.ca.cdd.plugins.jira.utils;

import com.ca.cdd.plugins.jira.exceptions.JiraException;
import com.ca.cdd.plugins.jira.model.Add;
import com.ca.cdd.plugins.jira.model.AddIssueComment;
import com.ca.cdd.plugins.jira.model.CreateIssueRequest;
import com.ca.cdd.plugins.jira.model.CustomFieldOption;
import com.ca.cdd.plugins.jira.model.Field;
import com.ca.cdd.plugins.jira.model.FieldsMetaData;
import com.ca.cdd.plugins.jira.model.FieldsUpdate;
import com.ca.cdd.plugins.jira.model.GetTransitionsResponse;
import com.ca.cdd.plugins.jira.model.IssueUpdateStatusRequest;
import com.ca.cdd.plugins.jira.model.Project;
import com.ca.cdd.plugins.jira.model.Schema;
import com.ca.cdd.plugins.jira.model.User;
import com.ca.cdd.plugins.jira.model.issue.Comment;
import com.ca.cdd.plugins.jira.model.issue.Fields;
import com.ca.cdd.plugins.jira.model.issue.Issue;
import com.ca.cdd.plugins.jira.model.issue.IssueType;
import com.ca.cdd.plugins.jira.model.issue.PrioritiesHolder;
import com.ca.cdd.plugins.jira.model.issue.Priority;
import com.ca.cdd.plugins.jira.model.issue.Resolution;
import com.ca.cdd.plugins.jira.model.issue.Status;
import com.ca.cdd.plugins.jira.model.issue.Transition;
import com.ca.cdd.plugins.jira.model.issue.Update;
import com.ca.cdd.plugins.jira.model.issue.Version;
import com.ca.cdd.plugins.shared.common.PluginEndpointApiParameters;
import com.ca.cdd.plugins.shared.utils.HttpUtils;
import com.ca.cdd.plugins.shared.utils.PropertyUtils;
import com.ca.rp.plugins.dto.model.ContentType;
import com.ca.rp.plugins.dto.model.ExternalContent;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

	private static final Logger LOG = LoggerFactory.getLogger(Utils.class);

	/**
	 * Both timeouts are read once, when the class loads, from plugin properties, with the defaults
	 * shown. A value that is not an integer makes parseInt throw, and the class then fails to
	 * initialize.
	 */
	private static final int HTTP_CONNECTION_TIMEOUT = Integer.parseInt(
			PropertyUtils.getInstance().getProperty("cdd.plugins.jira.client.http.connection.timeout", "40"));
	private static final int HTTP_READ_TIMEOUT = Integer.parseInt(
			PropertyUtils.getInstance().getProperty("cdd.plugins.jira.client.http.read.timeout", "100"));

	/**
	 * Keys are lower-case work item type names. Both task and sub-task map to TASK, so the mapping
	 * cannot be reversed uniquely.
	 */
	private static Map<String,ContentType> jiraTypesToContentType = new HashMap<>();

	static {
		initMap();
	}

	//Jira work item types
	private static void initMap() {
		jiraTypesToContentType.put("bug", ContentType.DEFECT);
		jiraTypesToContentType.put("new feature", ContentType.FEATURE);
		jiraTypesToContentType.put("epic", ContentType.EPIC);
		jiraTypesToContentType.put("story", ContentType.STORY);
		jiraTypesToContentType.put("task", ContentType.TASK);
		jiraTypesToContentType.put("sub-task", ContentType.TASK);
	}

	/**
	 * The lookup is exact and case-sensitive: "Bug" returns null and only "bug" returns DEFECT.
	 * Any unlisted type also returns null.
	 */
	public static ContentType getContentTypeForString(String type){
		return jiraTypesToContentType.get(type);
	}

	/**
	 * Only the authentication fields matching the chosen method are filled. Basic sets username
	 * and password, and Personal Access Token sets only the token. Any other or blank method
	 * leaves all three unset. The proxy and SSL values are copied as raw strings, and the timeouts
	 * come from the class-level properties.
	 */
	public static PluginEndpointApiParameters getEndpointParameters(Map<String, String> endPointProperties) {
		PluginEndpointApiParameters apiParameters = new PluginEndpointApiParameters();

		apiParameters.setUrl(endPointProperties.get("url"));

		String authMethod = endPointProperties.get("authenticationMethod");
		if (StringUtils.isNotBlank(authMethod)) {
			if (authMethod.equalsIgnoreCase("Basic")) {
				apiParameters.setUsername(endPointProperties.get("username"));
				apiParameters.setPassword(endPointProperties.get("password"));
			} else if (authMethod.equalsIgnoreCase("Personal Access Token")) {
				apiParameters.setToken(endPointProperties.get("personalAccessToken"));
			}
		}

		apiParameters.setTrustAnySSL(endPointProperties.get("trustAnySSLCertificate"));
		apiParameters.setUseProxy(endPointProperties.get("useProxy"));
		apiParameters.setProxyUrl(endPointProperties.get("proxyServerUrl"));
		apiParameters.setProxyUsername(endPointProperties.get("proxyServerUsername"));
		apiParameters.setProxyPassword(endPointProperties.get("proxyServerPassword"));

		apiParameters.setConnectionTimeout(HTTP_CONNECTION_TIMEOUT);
		apiParameters.setReadTimeout(HTTP_READ_TIMEOUT);

		return apiParameters;
	}

	/**
	 * Appends a trailing slash only when one is missing, so "a/b" and "a/b/" both become "a/b/".
	 * Relative paths can then be appended directly.
	 */
	public static String normalizeApiUrl(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * A non-blank token always takes priority and yields a Bearer header. Otherwise Basic is used
	 * with whatever username and password are set, even when both are null, because no credentials
	 * check is made here.
	 */
	public static Map<String, String> getHeaders(PluginEndpointApiParameters apiParameters) {
		Map<String, String> headers = new HashMap<>();
		if (StringUtils.isNotBlank(apiParameters.getToken())) {
			LOG.debug("Using Bearer authentication...");
			headers.put("Authorization", "Bearer " + apiParameters.getToken());
		} else {
			LOG.debug("Using Basic authentication...");
			headers.put("Authorization", "Basic " + HttpUtils
					.getEncodedCredentials(apiParameters.getUsername(), apiParameters.getPassword()));
		}

		return headers;
	}

	/**
	 * The link is rebuilt from scheme, host and port only, so any context path in the URI is
	 * dropped. URI.getPort returns -1 when no port is given, and the ":port" part is then omitted.
	 * For example, port 8080 and key ABC-1 give host:8080/browse/ABC-1. The key is also used as
	 * the anchor text.
	 */
	public static String getIssueLink(URI uri, String key) {
		return "<a href=" + String
				.format(uri.getScheme() + "://" + uri.getHost() + "%s/browse/" + key, uri.getPort() > 0 ? ":" + uri.getPort() : "") + " target=\"_blank\">" + key + "</a>";
	}

	/**
	 * The same value serves as both the target and the visible text of the anchor.
	 */
	public static String createLink(String value) {
		return "<a href=\"" + value  + "\" target=\"_blank\">" + value + "</a>";
	}

	/**
	 * Reads the whole body as a string so it can be trace-logged before Jackson binds it to the
	 * requested type, using a fresh default ObjectMapper.
	 */
	public static <T> T extractFromResponse(CloseableHttpResponse response, Class<T> responseType) throws JsonProcessingException {
		String responseStr = HttpUtils.readResponse(response);
		LOG.trace("Response: [{}].", responseStr);
		return new ObjectMapper().readValue(responseStr, responseType);
	}

	public static <T> T getObjectFromJsonString(String jsonString, Class<T> responseType) throws JsonProcessingException {
		return new ObjectMapper().readValue(jsonString, responseType);
	}

	/**
	 * Type erasure means List.class alone would give a list of maps, so a collection type of the
	 * element class is built for Jackson.
	 */
	public static <T> List<T> extractListFromResponse(CloseableHttpResponse response, Class<T> responseType) throws JsonProcessingException {
		String responseStr = HttpUtils.readResponse(response);
		LOG.trace("Response: [{}].", responseStr);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(responseStr,
				objectMapper.getTypeFactory().constructCollectionType(List.class, responseType));
	}

	public static String getIssueResponseAsText(CloseableHttpResponse response) throws JsonProcessingException {
		String responseStr = HttpUtils.readResponse(response);
		LOG.trace("Response: [{}].", responseStr);
		return responseStr;
	}

	public static String linkToComment(AddIssueComment commentAdded) {
		return "<a href=" + commentAdded.getSelf() + " target=\"_blank\">Comment</a>";
	}

	/**
	 * Steps run in a fixed order. Custom overrides go into taskProperties first, so they can
	 * replace summary, priority and other inputs. Mandatory fields must come before optional ones,
	 * because the priority lookup reads the project id they set. The metadata call needs the
	 * project and issue type already set on fields. Epic and custom fields use dynamic ids that
	 * the Fields model cannot hold, so they are merged into the serialized JSON last.
	 */
	static String prepareCreateIssueRequestBody(PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties) {
		Map<String, JsonNode> inputCustomValuesMap = getCustomFields(taskProperties.get("customFields"));
		// override inputs specified in custom dialog is provided
		overrideFieldsWithCustom(inputCustomValuesMap, taskProperties);

		Fields fields = new Fields();

		// set project Id, issue type Id and summary for fields
		setMandatoryFields(apiParameters, taskProperties, fields);

		// set other non mandatory fields for creating issue
		setOptionalFields(apiParameters, taskProperties, fields);

		if (advanceSettingsUsed(taskProperties.get("advanced"))) {
			handleAdvanceSettingsFields(apiParameters, taskProperties, fields);
		}

		// call create metadata REST API to get the retrieved fields for given project ID and issue type ID
		List<Field> metaFieldsRetrieved = getFieldsMetaData(apiParameters, taskProperties, fields);

		// fields to be merged into the request payload
		Map<String, JsonNode> fieldsToBeAdded = new HashMap<>();

		// check populate field name of epic if provided
		handleEpicName(taskProperties, metaFieldsRetrieved, fieldsToBeAdded);

		// check custom fields if provided
		handleCustomFields(inputCustomValuesMap, metaFieldsRetrieved, fieldsToBeAdded, taskProperties);

		CreateIssueRequest request = new CreateIssueRequest();
		request.setFields(fields);

		String requestJson;
		try {
			requestJson = new ObjectMapper().writeValueAsString(request);
			if (MapUtils.isNotEmpty(fieldsToBeAdded)) {
				requestJson = addEpicAndCustomFieldsApplicable(requestJson, fieldsToBeAdded);
			}
		} catch (JsonProcessingException e) {
			throw new JiraException(handleException(e, "convert create issue request body"));
		}

		LOG.debug("Create Issue Request Body: [{}].", requestJson);

		return requestJson;
	}

	/**
	 * Parses the serialized request back into a tree and copies every entry into the "fields"
	 * object, creating it if absent. An entry whose id is already a key there replaces the value
	 * serialized from Fields.
	 */
	private static String addEpicAndCustomFieldsApplicable(String requestJson, Map<String, JsonNode> fieldsToBeUsed) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode rootObject = (ObjectNode) mapper.readTree(requestJson);
		rootObject.with("fields").setAll(fieldsToBeUsed);
		return mapper.writeValueAsString(rootObject);
	}

	/**
	 * The epic name is accepted when the issue type is blank or is Epic, ignoring case. Any other
	 * type throws. The first metadata field named "Epic Name", ignoring case, receives the text.
	 * When no such field exists, nothing is added and no error is raised.
	 */
	private static void handleEpicName(Map<String, String> taskProperties, List<Field> metaFieldsRetrieved, Map<String, JsonNode> fieldsToBeAdded) {
		String epicName = taskProperties.get("epicName");
		if (StringUtils.isNotBlank(epicName)) {
			String issueType = taskProperties.get("issueType");

			if (StringUtils.isNotBlank(issueType) && !issueType.equalsIgnoreCase("Epic")) {
				throw new JiraException(String.format("Epic name is an invalid input in case of [%s] issue type. Allowed issue type is [%s] only", issueType, "Epic"));
			}

			for (Field fieldRetrieved : metaFieldsRetrieved) {
				if (null == fieldRetrieved) {
					continue;
				}

				if (fieldRetrieved.getName().equalsIgnoreCase("Epic Name")) {
					fieldsToBeAdded.put(fieldRetrieved.getFieldId(), TextNode.valueOf(epicName));
					break;
				}
			}
		}
	}

	/**
	 * Each input name is matched against every metadata field name, ignoring case. A match with a
	 * null value throws before its schema is checked. A match that is not a custom field is
	 * skipped. If no custom field matches, the name fails with an error naming project and issue
	 * type. Several custom fields with the same name each get an entry. Results go into the shared
	 * fieldsToBeAdded map, which is also returned.
	 */
	private static Map<String, JsonNode> handleCustomFields(Map<String, JsonNode> inputCustomValuesMap, List<Field> metaFieldsRetrieved, Map<String, JsonNode> fieldsToBeAdded, Map<String, String> taskProperties) {
		if (MapUtils.isNotEmpty(inputCustomValuesMap)) {
			inputCustomValuesMap.forEach((inputFieldName, inputFieldValue) -> {
				LOG.debug("Finding field Id for input custom field: [{}]...", inputFieldName);

				boolean customFieldFound = false;

				for (Field retrievedField : metaFieldsRetrieved) {
					if (null == retrievedField || StringUtils.isBlank(retrievedField.getName())) {
						continue;
					}

					if (retrievedField.getName().equalsIgnoreCase(inputFieldName)) {
						// value for specified custom field not provided
						if (null == inputFieldValue) {
							throw new JiraException(String.format("No value provided for specified custom field: [%s].", inputFieldName));
						}

						if (!isCustomField(retrievedField.getSchema())) {
							continue;
						} else {
							customFieldFound = true;
						}

						LOG.debug("Custom field found: [{} -> {}].", retrievedField.getFieldId(), retrievedField.getName());

						JsonNode customFieldValue = getCustomFieldValueAsPerSchemaType(retrievedField, inputFieldValue);

						if (null != customFieldValue) {
							LOG.debug("Custom field value: [{}] is validated, adding it to payload...", inputFieldValue.toPrettyString());
							fieldsToBeAdded.put(retrievedField.getFieldId(), customFieldValue);
						}
					}
				}

				if (!customFieldFound) {
					throw new JiraException(String.format("Specified custom field [%s] does not exist for project: [%s] under issue type: [%s].", inputFieldName, taskProperties.get("projectKey"), taskProperties.get("issueType")));
				}
			});
		}

		return fieldsToBeAdded;
	}

	/**
	 * A missing schema becomes "" and so throws the same way as a blank type. When Jira returns no
	 * allowed values, the input is passed through without any type check. Otherwise the schema
	 * type decides the shape: a plain string, an array of matched options, one matched option, or
	 * a parent option with an optional child.
	 */
	private static JsonNode getCustomFieldValueAsPerSchemaType(Field retrievedField, JsonNode inputFieldValue) {
		String schemaType = null != retrievedField.getSchema() ? retrievedField.getSchema().getType() : "";

		if(StringUtils.isBlank(schemaType)) {
			throw new JiraException(String.format("Schema type found as NULL for custom field: [%s].", retrievedField.getName()));
		}

		List<CustomFieldOption> allowedValues = retrievedField.getAllowedValues();

		if(CollectionUtils.isEmpty(allowedValues)) {
			LOG.debug("Allowed values are not returned for field: [{}], using input custom value as it is...", retrievedField.getName());
			return inputFieldValue;
		}

		switch(schemaType) {
			case "string":
				validateValueIsString(inputFieldValue);
				return inputFieldValue;
			case "array":
				validateValueIsArray(inputFieldValue);
				return getCustomFieldArray(allowedValues, inputFieldValue);
			case "option":
				validateValueIsString(inputFieldValue);
				return getCustomOptionField(allowedValues, inputFieldValue);
			case "option-with-child":
				validateValueIsCascadingArray(inputFieldValue);
				return getCustomOptionWithChildField(allowedValues, inputFieldValue);
			default:
				throw new JiraException(String.format("Unsupported schema type found for custom field: [%s]", retrievedField.getName()));
		}
	}

	/**
	 * Both checks must pass: the value is a JSON array, and it has at least one element.
	 */
	public static void validateValueIsArray(JsonNode value) {
		if (!value.isArray()) {
			throw new JiraException(String.format("Specified field value: [%s] should be an array...", value.asText()));
		}

		// validate user should not provide empty array value
		if (value.size() == 0) {
			throw new JiraException(String.format("Specified field value: [%s] is EMPTY", value.asText()));
		}
	}

	public static void validateValueIsString(JsonNode value) {
		if (!value.isTextual()) {
			throw new JiraException(String.format("Specified field value: [%s] should be a string...", value.asText()));
		}
	}

	/**
	 * The value must be a two-element array of parent then child. For example, ["Hardware","Disk"]
	 * passes, while ["Hardware"] or a plain string throws.
	 */
	public static void validateValueIsCascadingArray(JsonNode value) {
		if (!value.isArray()) {
			throw new JiraException(String.format("Specified cascading field value: [%s] should be an array...", value.asText()));
		}

		// validate user should provide exactly 2 values (Parent & Child)
		if (value.size() != 2) {
			throw new JiraException(String.format("Specified cascading field value: [%s] should contain 2 elements (parent and child)", value.asText()));
		}
	}

	/**
	 * textValue returns null for non-text elements, so a child that is not a string counts as
	 * blank and only the parent is returned. The scan does not stop at the first parent match
	 * unless the child is blank, so a later parent with the same value replaces an earlier one.
	 * For ["Hardware","Disk"], the result is a copy of the Hardware option whose child is the
	 * option valued Disk.
	 */
	private static JsonNode getCustomOptionWithChildField(List<CustomFieldOption> allowedValues, JsonNode inputFieldValue) {
		String parent = inputFieldValue.get(0).textValue();
		String child = inputFieldValue.get(1).textValue();

		CustomFieldOption parentOption = null;

		for (CustomFieldOption allowedValue : allowedValues) {
			if (null == allowedValue || !StringUtils.isNotBlank(allowedValue.getValue())) {
				continue;
			}

			if (allowedValue.getValue().equalsIgnoreCase(parent)) {
				// A copy is taken so that setChild changes the payload object and not the option
				// held in the allowed values list.
				parentOption = new CustomFieldOption(allowedValue.getSelf(), allowedValue.getId(), allowedValue.getKey(), allowedValue.getName(), allowedValue.getValue());

				// if no child specified for parent, no need to check children, just return the parent
				if(StringUtils.isBlank(child)) {
					LOG.debug("Child is not specified for input cascade custom parent field, setting it as NONE");
					break;
				}

				List<CustomFieldOption> allowedChildren = allowedValue.getChildren();

				if(CollectionUtils.isEmpty(allowedChildren)) {
					throw new JiraException(String.format("No children found for input parent field value: [%s]...", parent));
				}

				// Every child is checked without breaking out of the loop, so the last child whose
				// value matches, ignoring case, is the one kept.
				for(CustomFieldOption allowedChild: allowedChildren) {
					if (null == allowedChild || !StringUtils.isNotBlank(allowedChild.getValue())) {
						continue;
					}

					if(allowedChild.getValue().equalsIgnoreCase(child)) {
						parentOption.setChild(allowedChild);
					}
				}

				if(null == parentOption.getChild()) {
					throw new JiraException(String.format("No child match found for input parent field value: [%s]...", parent));
				}
			}
		}

		// No match found for specified parent, throw error
		if(null == parentOption) {
			throw new JiraException(String.format("No match found for specified parent value: [%s]...", parent));
		}

		return convertToJsonNode(parentOption);
	}

	/**
	 * Returns the first allowed option whose value equals the input, ignoring case. The whole
	 * option object is serialized, not just its value.
	 */
	private static JsonNode getCustomOptionField(List<CustomFieldOption> allowedValues, JsonNode inputFieldValue) {
		for (CustomFieldOption allowedValue : allowedValues) {
			// match found for given field value, return the same
			if (null != allowedValue &&
					StringUtils.isNotBlank(allowedValue.getValue()) &&
					allowedValue.getValue().equalsIgnoreCase(inputFieldValue.textValue())) {
				LOG.debug("Input field value: [{}] match found with allowed value option...", inputFieldValue.textValue());
				return convertToJsonNode(allowedValue);
			}
		}

		// No match found for input field value with allowed values, throw error
		throw new JiraException(String.format("No match found for input field value: [%s] with allowed values...", inputFieldValue.textValue()));
	}

	/**
	 * Any serializable object becomes a Jackson tree, and null stays null. A null result causes
	 * handleCustomFields to leave that field out of the payload.
	 */
	private static JsonNode convertToJsonNode(Object value) {
		if (null != value) {
			return new ObjectMapper().valueToTree(value);
		}
		return null;
	}

	/**
	 * Each input element must match at least one allowed value, or the call throws naming that
	 * element. Every matching option is added, so duplicate allowed values add more than one
	 * entry. For input ["a","B"] with allowed values a and b, the payload is [optionA, optionB].
	 */
	private static JsonNode getCustomFieldArray(List<CustomFieldOption> allowedValues, JsonNode inputFieldValue) {
		List<CustomFieldOption> customFieldArray = new ArrayList<>(inputFieldValue.size());

		for (JsonNode inputField : inputFieldValue) {
			boolean matchFound = false;
			for (CustomFieldOption allowedValue : allowedValues) {
				if (null != allowedValue &&
						StringUtils.isNotBlank(allowedValue.getValue()) &&
						allowedValue.getValue().equalsIgnoreCase(inputField.textValue())) {
					matchFound = true;

					LOG.debug("Input field value: [{}] match found with allowed value option, adding to custom array...", inputField.textValue());
					customFieldArray.add(allowedValue);
				}
			}

			if (!matchFound) {
				throw new JiraException(String.format("No match found for input field value: [%s] with allowed values...", inputField.textValue()));
			}
		}

		if (CollectionUtils.isEmpty(customFieldArray)) {
			throw new JiraException(String.format("No match found for input field value: [%s] with allowed values...", inputFieldValue.toPrettyString()));
		}

		return convertToJsonNode(customFieldArray);
	}

	/**
	 * A field counts as custom only when its schema carries a non-blank custom marker.
	 */
	private static boolean isCustomField(Schema schema) {
		return null != schema && StringUtils.isNotBlank(schema.getCustom());
	}

	/**
	 * Throwable is caught, so the JiraExceptions raised here for null metadata or an empty field
	 * list are also rewrapped with the "get issue type meta data fields" prefix.
	 */
	private static List<Field> getFieldsMetaData(PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties, Fields fields) {
		try {
			FieldsMetaData fieldsMetaData = JiraRestUtil.getIssueTypesMetaFields(apiParameters, taskProperties, fields);

			if (null == fieldsMetaData) {
				throw new JiraException("Fields meta data can not be NULL...");
			}

			List<Field> metaFields = fieldsMetaData.getValues();

			if (CollectionUtils.isEmpty(metaFields)) {
				throw new JiraException("Meta Field list can not be empty...");
			}

			LOG.debug("[{}] meta fields found for project: [{}] under issue type: [{}].", metaFields.size(), taskProperties.get("projectKey"), taskProperties.get("issueType"));

			return metaFields;
		} catch (Throwable e) {
			throw new JiraException(handleException(e, "get issue type meta data fields"));
		}
	}

	/**
	 * Only runs when the "advanced" property parses as true. The reporter is sent by its raw name
	 * without a lookup, whereas the assignee is resolved through a search for a user who can be
	 * assigned. Labels are split on ";" without trimming, so "a;b" gives ["a","b"] but "a; b"
	 * gives ["a"," b"]. The bug-only fields apply when the issue type is Defect or Bug, ignoring
	 * case.
	 */
	private static void handleAdvanceSettingsFields(PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties, Fields fields) {
		String description = taskProperties.get("description");
		if (StringUtils.isNotBlank(description)) {
			fields.setDescription(description);
		}

		String assignee = taskProperties.get("assignee");
		if (StringUtils.isNotBlank(assignee)) {
			fields.setAssignee(addAssignee(apiParameters, assignee, taskProperties));
		}

		String reporter = taskProperties.get("reporter");
		if (StringUtils.isNotBlank(reporter)) {
			User user = new User();
			user.setName(reporter);
			fields.setReporter(user);
		}

		String labels = taskProperties.get("labels");
		if (StringUtils.isNotBlank(labels)) {
			fields.setLabels(Arrays.asList(labels.split(";")));
		}

		String issueType = taskProperties.get("issueType");

		if (StringUtils.isNotBlank(issueType) &&
				(issueType.equalsIgnoreCase("Defect") ||
						issueType.equalsIgnoreCase("Bug"))) {

			handleAdvanceSettingsSpecificToBugType(apiParameters, taskProperties, fields);
		}
	}

	/**
	 * Project versions are fetched at most once, and only when at least one of the two version
	 * inputs is given. Both lists are then resolved against that same fetch.
	 */
	private static void handleAdvanceSettingsSpecificToBugType(PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties, Fields fields) {
		String environment = taskProperties.get("environment");
		if (StringUtils.isNotBlank(environment)) {
			fields.setEnvironment(environment);
		}

		String affectVersions = taskProperties.get("affectVersions");
		String fixVersions = taskProperties.get("fixVersions");

		List<Version> projectVersions = new ArrayList<>();
		if (StringUtils.isNotBlank(affectVersions) || StringUtils.isNotBlank(fixVersions)) {
			projectVersions = getProjectVersions(apiParameters, taskProperties);
		}

		if (StringUtils.isNotBlank(affectVersions)) {
			// A mutable ArrayList copy is required because extractSpecifiedVersions removes names
			// from the list as they are matched.
			List<String> affectVersionNames = new ArrayList<>(Arrays.asList(affectVersions.split(";")));
			List<Version> affectVersionList = extractSpecifiedVersions(affectVersionNames, projectVersions);
			fields.setVersions(affectVersionList);
		}

		if (StringUtils.isNotBlank(fixVersions)) {
			List<String> fixVersionNames = new ArrayList<>(Arrays.asList(fixVersions.split(";")));
			List<Version> fixVersionList = extractSpecifiedVersions(fixVersionNames, projectVersions);
			fields.setFixVersions(fixVersionList);
		}
	}

	/**
	 * Each project version whose trimmed name is still in the list is taken, and that name is
	 * removed, so whatever remains afterward was not found. Matching uses List.contains, which is
	 * case-sensitive, and the input names are not trimmed here. For example, "1.0;2.0" with
	 * project versions 1.0 and 2.0 yields both. The result follows project version order, not
	 * input order.
	 */
	private static List<Version> extractSpecifiedVersions(List<String> versionNames, List<Version> projectVersions) {
		List<Version> specifiedVersions = new ArrayList<>(versionNames.size());

		for (Version version : projectVersions) {
			if (versionNames.contains(version.getName().trim())) {
				specifiedVersions.add(version);
				versionNames.remove(version.getName().trim());
			}
		}

		if (CollectionUtils.isNotEmpty(versionNames)) {
			throw new JiraException(String.format("Specified %s version(s) doesn't exists...", versionNames));
		}

		return specifiedVersions;
	}

	/**
	 * An empty version list is an error here, because callers only ask for versions when some were
	 * named.
	 */
	private static List<Version> getProjectVersions(PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties) {
		List<Version> projectVersions;
		try {
			projectVersions = JiraRestUtil.getProjectVersions(apiParameters, taskProperties.get("projectKey"));
		} catch (IOException e) {
			throw new JiraException(handleException(e, "get project versions"));
		}

		if(CollectionUtils.isEmpty(projectVersions)) {
			throw new JiraException("No project versions found...");
		}

		return projectVersions;
	}

	/**
	 * The lookup is scoped to the task's project, and only the name returned by the search is kept
	 * on the new User.
	 */
	private static User addAssignee(PluginEndpointApiParameters apiParameters, String assignee, Map<String, String> taskProperties) {
		try {
			User user = new User();

			// find name of specified assignable user
			user.setName(JiraRestUtil.searchAssignableUser(apiParameters, assignee, taskProperties.get("projectKey")).getName());

			return user;
		} catch (IOException e) {
			throw new JiraException(handleException(e, "add assignee"));
		}
	}

	/**
	 * The project and issue type are resolved to ids through REST calls, while the summary is
	 * copied as given.
	 */
	private static void setMandatoryFields(PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties, Fields fields) {
		fields.setProject(addProject(apiParameters, taskProperties.get("projectKey")));
		fields.setIssueType(addIssueType(apiParameters, taskProperties.get("projectKey"), taskProperties.get("issueType")));
		fields.setSummary(taskProperties.get("summary"));
	}

	private static void setOptionalFields(PluginEndpointApiParameters apiParameters, Map<String, String> taskProperties, Fields fields) {
		String priority = taskProperties.get("priority");
		if (StringUtils.isNotBlank(priority)) {
			// Reads the id set by setMandatoryFields, so this must run after it.
			fields.setPriority(addPriority(apiParameters, fields.getProject().getId(), taskProperties.get("priority")));
		}

		String dueDate = taskProperties.get("dueDate");
		if (StringUtils.isNotBlank(dueDate)) {
			validateDueDate(dueDate);
			fields.setDueDate(dueDate);
		}
	}

	/**
	 * The date must be ISO yyyy-MM-dd. A malformed value throws the unchecked
	 * DateTimeParseException, which is not wrapped. Today's date passes, since only dates strictly
	 * before today in the JVM's default zone are rejected.
	 */
	private static void validateDueDate(String dueDate) {
		LocalDate inputDate = LocalDate.parse(dueDate, DateTimeFormatter.ISO_LOCAL_DATE);
		LocalDate currentDate = LocalDate.now();
		if(inputDate.isBefore(currentDate)) {
			throw new JiraException(String.format("Due date specified: [%s] should be on/after current date: [%s]", inputDate, currentDate));
		}
	}

	/**
	 * Writes every custom entry into taskProperties as text, and removes from the custom map each
	 * key that already had a non-null property. Those keys then act as overrides and are not
	 * treated as custom fields. For {"priority":"High","Team":"A"}, priority replaces the existing
	 * input and leaves the map, while Team is added to the properties but stays for custom
	 * handling.
	 */
	static void overrideFieldsWithCustom(Map<String, JsonNode> customMap, Map<String, String> taskProperties) {
		if (MapUtils.isNotEmpty(customMap)) {

			Iterator<Map.Entry<String, JsonNode>> iterator = customMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, JsonNode> next = iterator.next();
				String previous = taskProperties.put(next.getKey(), next.getValue().asText());
				if (previous != null) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Returns null, not an empty map, when the input is blank. Callers check with MapUtils, which
	 * treats null as empty.
	 */
	private static HashMap<String, JsonNode> getCustomFields(String value) {
		HashMap<String, JsonNode> result = null;

		if (StringUtils.isNotBlank(value)) {
			try {
				// A default map read would quietly keep the last of any repeated key, so a
				// separate tree read with duplicate detection enabled runs first. It rejects JSON
				// such as {"a":1,"a":2}.
				validateJsonNoDuplications(value);

				ObjectMapper mapper = new ObjectMapper();
				MapType type = mapper.getTypeFactory().constructMapType(HashMap.class, String.class, JsonNode.class);
				result = mapper.readValue(value, type);
			} catch (Throwable e) {
				throw new JiraException(handleException(e, "get custom fields from task properties"));
			}
		}

		return result;
	}

	private static void validateJsonNoDuplications(String json) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.enable(DeserializationFeature.FAIL_ON_READING_DUP_TREE_KEY);
		mapper.readTree(json);
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so null, blank or any other text
	 * means the advanced settings are skipped.
	 */
	private static boolean advanceSettingsUsed(String value) {
		return Boolean.parseBoolean(value);
	}

	private static Project addProject(PluginEndpointApiParameters apiParameters, String projectKey) {
		try {
			Project project = new Project();
			project.setId(JiraRestUtil.getProjectByKey(apiParameters, projectKey).getId());
			return project;
		} catch (IOException e) {
			throw new JiraException(handleException(e, "add project Id"));
		}
	}

	/**
	 * Issue type names are matched ignoring case, and the first match wins. The returned IssueType
	 * carries only the id.
	 */
	private static IssueType addIssueType(PluginEndpointApiParameters apiParameters, String projectKey, String issueTypeName) {
		try {
			List<IssueType> issueTypes = JiraRestUtil.getIssueTypes(apiParameters, projectKey);

			if (CollectionUtils.isEmpty(issueTypes)) {
				throw new JiraException("No issue types found corresponding to specified project: " + projectKey);
			}

			for (IssueType type : issueTypes) {
				if (null != type.getName() && type.getName().equalsIgnoreCase(issueTypeName)) {
					IssueType issueType = new IssueType();
					issueType.setId(type.getId());
					return issueType;
				}
			}

			throw new JiraException(String.format("No matching issue type found corresponding to project: %s and issue type: %s...", projectKey, issueTypeName));
		} catch (IOException e) {
			throw new JiraException(handleException(e, "add issue type Id"));
		}
	}

	/**
	 * The response is filtered again by exact name, ignoring case, and only the matching
	 * priority's id is carried into the request.
	 */
	private static Priority addPriority(PluginEndpointApiParameters apiParameters, Long projectId, String priorityName) {
		try {
			Priority priority = new Priority();

			PrioritiesHolder prioritiesHolder = JiraRestUtil.getPriority(apiParameters, projectId, priorityName);

			if (null == prioritiesHolder || CollectionUtils.isEmpty(prioritiesHolder.getValues())) {
				throw new JiraException(String.format("No such: [%s] priority found for specified project...", priorityName));
			}

			for (Priority priorityObj : prioritiesHolder.getValues()) {
				if (null != priorityObj && null != priorityObj.getName() && priorityObj.getName().equalsIgnoreCase(priorityName)) {
					priority.setId(priorityObj.getId());
					return priority;
				}
			}

			throw new JiraException(String.format("No matching priority found for specified value: [%s]", priorityName));
		} catch (IOException e) {
			throw new JiraException(handleException(e, "add priority Id"));
		}
	}

	/**
	 * A null response or an empty transition list throws "No transitions". Transitions that exist
	 * with none matching the name, ignoring case, throw the other error. The first match's id is
	 * returned.
	 */
	public static int getTransitionId(PluginEndpointApiParameters apiParameters, String issueKey, String transitionName) throws IOException {
		GetTransitionsResponse response = JiraRestUtil.getIssueTransitions(apiParameters, issueKey);

		if (null != response && !CollectionUtils.isEmpty(response.getTransitions())) {
			for (Transition transition : response.getTransitions()) {
				if (null != transition.getName() && transition.getName().equalsIgnoreCase(transitionName)) {
					LOG.debug("Transition Id: [{}] found for [{}].", transition.getId(), transitionName);
					return transition.getId();
				}
			}
		} else {
			throw new JiraException(String.format("No transitions found for issue: [%s].", issueKey));
		}

		throw new JiraException(String.format("Specified Transition: [%s] does not exist for issue: [%s].", transitionName, issueKey));
	}

	/**
	 * The transition id is always present. The resolution is included as fields only when given,
	 * and the comment is included as a single "add" update only when given, so absent inputs
	 * produce no empty objects in the JSON.
	 */
	static String prepareUpdateIssueStatusRequestBody(Map<String, String> taskProperties, int transitionId) {

		IssueUpdateStatusRequest request = new IssueUpdateStatusRequest();

		// set resolution property input if provided
		String resolutionValue = taskProperties.get("resolution");
		if (StringUtils.isNotBlank(resolutionValue)) {
			FieldsUpdate fieldsUpdate = new FieldsUpdate();
			Resolution resolution = new Resolution();
			resolution.setName(resolutionValue);
			fieldsUpdate.setResolution(resolution);

			request.setFields(fieldsUpdate);
		}

		// use transition Id here
		Transition transition = new Transition();
		transition.setId(transitionId);
		request.setTransition(transition);

		// set comment property if provided
		String commentText = taskProperties.get("comment");
		if (StringUtils.isNotBlank(commentText)) {
			Update update = new Update();
			List<Comment> comments = new ArrayList<>();
			Comment comment = new Comment();
			Add add = new Add();
			add.setBody(commentText);
			comment.setAdd(add);
			comments.add(comment);
			update.setComment(comments);

			request.setUpdate(update);
		}

		String requestJson;
		try {
			requestJson = new ObjectMapper().writeValueAsString(request);
		} catch (JsonProcessingException e) {
			throw new JiraException(handleException(e, "convert update issue status request body"));
		}

		LOG.debug("Update issue status request body: [{}].", requestJson);

		return requestJson;
	}

	/**
	 * Performs one poll. It finishes when the current status equals the required status, ignoring
	 * case. Otherwise it stays running with progress fixed at 50 and hands the context back, so
	 * later polls reuse the cached statuses. It fails when the required status, ignoring case, is not
	 * a status of this issue type.
	 */
	public static ExternalTaskResult waitForApproval(PluginEndpointApiParameters apiParameters,
													 Map<String, String> executionContext,
													 String issueKey,
													 String requiredStatus,
													 String pollInterval) {

		// Limits the issue response to the three fields this poll reads: project and issue type
		// for the status lookup, and status for the comparison.
		Map<String, String> queryParams = new HashMap<>();
		queryParams.put("fields", StringUtils.joinWith(",", "project", "issuetype", "status"));

		String issueResponseAsText;
		Issue issue = null;
		try {
			issueResponseAsText = JiraRestUtil.getIssueDetails(apiParameters, issueKey, queryParams);
			// A blank response leaves issue null, and getIssueStatus then throws "does not exist".
			if (StringUtils.isNotBlank(issueResponseAsText)) {
				issue = getObjectFromJsonString(issueResponseAsText, Issue.class);
			}
		} catch (IOException e) {
			throw new JiraException(handleException(e, "get issue details"));
		}

		String issueStatus = getIssueStatus(issue);

		if (requiredStatus.equalsIgnoreCase(issueStatus)) {
			String msg = String.format("Status is now [%s]", issueStatus);
			LOG.info(msg);
			return ExternalTaskResult.createResponseForFinished("Approved", msg);
		} else {
			// The list is fetched from Jira only when the context map is empty. A non-empty
			// context reuses the cached "projectStatuses", and returns an empty list when that key
			// is absent, which makes the required-status check fail.
			List<String> validStatusForSpecifiedIssue = getPossibleStatusForSpecifiedIssue(apiParameters, issue, executionContext);

			// The statuses are stored once, joined with commas, and later polls read them back
			// through getStatusListFromContext.
			if(CollectionUtils.isNotEmpty(validStatusForSpecifiedIssue) && !executionContext.containsKey("projectStatuses")){
				LOG.debug("Saving retrieved project statuses: {} into context...", validStatusForSpecifiedIssue);
				executionContext.put("projectStatuses", String.join(",", validStatusForSpecifiedIssue));
			}

			if (validStatusForSpecifiedIssue.stream().anyMatch(requiredStatus::equalsIgnoreCase)) {
				return ExternalTaskResult.createResponseForRunning("Running",
						"Waiting for Approval",
						50,
						getPollingInterval(pollInterval),
						executionContext);
			} else {
				final String errorMsg = String.format
						("Specified required status: [%s] doesn't exist for the input issue, please provide a valid value or Enter (@ symbol) to display a list of valid statuses...", requiredStatus);
				LOG.error(errorMsg);
				return ExternalTaskResult.createResponseForFailure("Error", errorMsg);
			}
		}
	}

	/**
	 * The value is in seconds and is returned in milliseconds, so "30" becomes 30000. isNumeric
	 * rejects "-5", "1.5" and " 30", which reach the final throw. A digit string too large for a
	 * long makes parseLong throw, and that error is wrapped.
	 */
	private static long getPollingInterval(String pollInterval) {
		try {
			if (StringUtils.isBlank(pollInterval)) {
				LOG.debug("Poll interval is not specified, using default value: [{}] seconds", Constants.DEFAULT_POLL_INTERVAL);
				return Long.parseLong(Constants.DEFAULT_POLL_INTERVAL) * 1000;
			} else if (StringUtils.isNumeric(pollInterval)) {
				LOG.debug("Using specified Poll interval value: [{}] seconds", pollInterval);
				return Long.parseLong(pollInterval) * 1000;
			}
		} catch (NumberFormatException e) {
			throw new JiraException(handleException(e, "get polling interval"));
		}

		throw new JiraException("Invalid poll interval specified! please rerun the task with a valid numeric value...");
	}

	/**
	 * Three cases: an empty context triggers a REST fetch, a cached "projectStatuses" entry is
	 * split and returned, and any other context yields an empty list.
	 */
	private static List<String> getPossibleStatusForSpecifiedIssue(PluginEndpointApiParameters apiParameters, Issue issue, Map<String, String> executionContext) {
		if (MapUtils.isEmpty(executionContext)) {
			return getPossibleStatusForSpecifiedIssue(apiParameters, issue);
		}

		if (executionContext.containsKey("projectStatuses")) {
			LOG.debug("Getting project statuses from context...");
			return getStatusListFromContext(executionContext.get("projectStatuses"));
		}

		return Collections.emptyList();
	}

	/**
	 * Project key and issue type name both come from the issue's fields, and either one missing
	 * throws. Only the statuses of the first issue type whose name matches, ignoring case, are
	 * collected, and an issue type without statuses counts as not found.
	 */
	public static List<String> getPossibleStatusForSpecifiedIssue(PluginEndpointApiParameters apiParameters, Issue issue) {
		List<String> validStatuses = new ArrayList<>();

		String projectKey = null != issue.getFields() && null != issue.getFields().getProject() ? issue.getFields().getProject().getKey() : null;
		String issueType = null != issue.getFields() && null != issue.getFields().getIssueType() ? issue.getFields().getIssueType().getName() : null;

		if (StringUtils.isBlank(projectKey) || StringUtils.isBlank(issueType)) {
			throw new JiraException("Project Key and Issue type, both are required to get possible status for specified input!");
		}

		try {
			List<IssueType> issueTypes = JiraRestUtil.getAllStatusForProject(apiParameters, projectKey);
			if (CollectionUtils.isEmpty(issueTypes)) {
				throw new JiraException(String.format("No issue types found under project: [%s]...", projectKey));
			}

			List<Status> statusList = new ArrayList<>();
			for (IssueType type : issueTypes) {
				if(type.getName().equalsIgnoreCase(issueType)){
					statusList.addAll(type.getStatuses());
					break;
				}
			}

			if (CollectionUtils.isEmpty(statusList)) {
				throw new JiraException(String.format("No status found for issue type: [%s] under project: [%s]", issueType, projectKey));
			}

			for (Status status : statusList) {
				validStatuses.add(status.getName());
			}

			LOG.debug("Valid status for specified issue: {}.", validStatuses);
			return validStatuses;
		} catch (IOException e) {
			throw new JiraException(handleException(e, String.format("get all status for project: [%s]", projectKey)));
		}
	}

	/**
	 * Splitting on commas reverses the join done in waitForApproval. The returned list has a fixed
	 * size.
	 */
	private static List<String> getStatusListFromContext(String value) {
		if (StringUtils.isNotBlank(value)) {
			return Arrays.asList(value.split(","));
		}

		return Collections.emptyList();
	}

	/**
	 * A null issue, missing fields or a missing status each throw. Otherwise the status name is
	 * returned as given, and callers compare it ignoring case.
	 */
	private static String getIssueStatus(Issue issue) {
		if (issue == null) {
			throw new JiraException("Specified issue does not exists...");
		}

		Status status = null != issue.getFields() ? issue.getFields().getStatus() : null;
		if (status == null) {
			throw new JiraException(String.format("Status not found for the specified issue: [%s]...", issue.getKey()));
		}

		String statusName = status.getName();
		LOG.debug("Current status of issue: [{}] -> [{}].", issue.getKey(), statusName);

		return statusName;
	}

	/**
	 * Only the role names are returned, as the key set of the map JiraRestUtil produced. An empty
	 * or null map throws.
	 */
	public static Set<String> getAllRolesForSpecifiedIssueProject(PluginEndpointApiParameters apiParameters, Issue issue) {

		String projectKey = null != issue.getFields() && null != issue.getFields().getProject() ? issue.getFields().getProject().getKey() : null;
		if (StringUtils.isBlank(projectKey)) {
			throw new JiraException("Project Key is required to get valid roles for specified issue!");
		}

		try {
			Map<String, String> rolesMap = JiraRestUtil.getAllRolesForProject(apiParameters, projectKey);

			if (MapUtils.isEmpty(rolesMap)) {
				throw new JiraException(String.format("No roles found under project: [%s]...", projectKey));
			}

			LOG.debug("Valid roles for specified issue: {}.", rolesMap.keySet());
			return rolesMap.keySet();
		} catch (IOException e) {
			throw new JiraException(handleException(e, String.format("get all roles for project: [%s]", projectKey)));
		}
	}

	/**
	 * Logs the full stack trace and returns the formatted message, which callers wrap in a new
	 * JiraException. The original exception is therefore kept only in the log.
	 */
	public static String handleException(Throwable e, String workflow) {
		String errorMsg = String.format("An error occurred while trying to %s...Error is: [%s].", workflow, e.getMessage());
		LOG.error(errorMsg, e);
		return errorMsg;
	}

	/**
	 * A missing "total" means no page has been fetched yet, so fetching continues. Once "total" is
	 * set, "startAt" must be set too, or parseInt fails. updatePaginationContext writes both
	 * together.
	 */
	public static boolean moreItemsToFetch(Map<String, String> executionContext) {
		String total = executionContext.get("total");
		if (null == total) {
			return true;
		}

		return Integer.parseInt(executionContext.get("startAt")) < Integer.parseInt(total);
	}

	/**
	 * Stores the next page start, not the current one. With startAt 0, maxResult 50 and total 120,
	 * the stored start becomes 50, then 100, then 150. moreItemsToFetch turns false at 150.
	 */
	public static void updatePaginationContext(Map<String, String> executionContext, int startAt, int maxResult, int total) {
		executionContext.put("startAt", String.valueOf(startAt + maxResult));
		executionContext.put("total", String.valueOf(total));
	}

	public static int getCurrentIndex(Map<String, String> executionContext) {
		// An absent index reads as 0, so the first call starts at the beginning.
		return null == executionContext.get("startAt") ? 0 : Integer.parseInt(executionContext.get("startAt"));
	}

	public static int getParentIdIndex(Map<String, String> executionContext) {
		return null == executionContext.get("parentIdIndex") ? 0 : Integer.parseInt(executionContext.get("parentIdIndex"));
	}

	public static int getContentIdIndex(Map<String, String> executionContext) {
		return null == executionContext.get("contentIdIndex") ? 0 : Integer.parseInt(executionContext.get("contentIdIndex"));
	}

	/**
	 * Appends this batch's non-blank ids to "visitedIds". If the batch has none, it returns before
	 * parent ids are touched. Parent ids are de-duplicated within the batch only, so an id already
	 * in "parentIds" can be appended again. getParentIdToProcess removes such repeats when it
	 * reads the list.
	 */
	public static void updateContentContext(Map<String, String> executionContext, List<ExternalContent> contents) {
		String visitedIds = contents.stream().map(ExternalContent::getId).filter(StringUtils::isNotBlank).collect(Collectors.joining(","));
		if (StringUtils.isBlank(visitedIds)) {
			return;
		}

		String existingVisitedIds = executionContext.get("visitedIds");
		executionContext.put("visitedIds", StringUtils.isBlank(existingVisitedIds) ? visitedIds : existingVisitedIds + "," + visitedIds);

		Set<String> uniqueParentIdSet = contents.stream().map(ExternalContent::getParentId).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
		if(null!= uniqueParentIdSet && uniqueParentIdSet.size()==0){
			LOG.info("No Parent content item found.");
			return;
		}
		String uniqueParentIds = uniqueParentIdSet.stream().collect(Collectors.joining(","));
		String existingParentIds = executionContext.get("parentIds");
		executionContext.put("parentIds", StringUtils.isBlank(existingParentIds) ? uniqueParentIds : existingParentIds + "," + uniqueParentIds );

	}

	/**
	 * "parentIds" must already be in the context. The ids are collected into a set on every call,
	 * so repeats collapse, and the stored index selects by that set's iteration order. Null is
	 * returned once the index reaches the number of distinct ids.
	 */
	public static String getParentIdToProcess(Map<String, String> executionContext) {
		Collection<String> parentIds = Stream.of(executionContext.get("parentIds").split(",")).collect(Collectors.toSet());
		int currentIndex = getParentIdIndex(executionContext);
		if(currentIndex < parentIds.size()){
			return parentIds.toArray()[currentIndex].toString();
		} else {
			return null;
		}
	}

	/**
	 * The index selects by the iteration order of the collection the caller passes, and null means
	 * every id has been handled.
	 */
	public static String getContentIdToProcess(Map<String, String> executionContext,Collection<String> contentIds) {
		int currentIndex = getContentIdIndex(executionContext);
		if(currentIndex < contentIds.size()){
			return contentIds.toArray()[currentIndex].toString();
		} else {
			return null;
		}
	}

	/**
	 * Non-blank ids are appended to "processedParentIds". A batch with no such ids leaves the
	 * context unchanged.
	 */
	public static void updateContextWithParentContent(Map<String, String> executionContext, List<ExternalContent> parentContents) {
		String parentIds = parentContents.stream().map(ExternalContent::getId).filter(StringUtils::isNotBlank).collect(Collectors.joining(","));
		if(StringUtils.isBlank(parentIds)){
			return;
		}

		String processedParentIds = executionContext.get("processedParentIds");
		executionContext.put("processedParentIds", StringUtils.isBlank(processedParentIds) ? parentIds : processedParentIds + "," + parentIds);
	}

	public static void updateContextWithContentId(Map<String, String> executionContext, String contentId) {
		if(StringUtils.isBlank(contentId)){
			return;
		}
		String processedContentIds = executionContext.get("processedContentIds");
		executionContext.put("processedContentIds", StringUtils.isBlank(processedContentIds) ? contentId : processedContentIds + "," + contentId);
	}

	/**
	 * The list read from the context has a fixed size, while the empty fallback can grow, so
	 * callers should not add to the result.
	 */
	public static List<String> getProcessedParentIdList(Map<String, String> executionContext) {
		if(executionContext.containsKey("processedParentIds")){
			return Arrays.asList(executionContext.get("processedParentIds").split(","));
		}
		return new ArrayList<>();
	}

	public static List<String> getProcessedContentIdList(Map<String, String> executionContext) {
		if(executionContext.containsKey("processedContentIds")){
			return Arrays.asList(executionContext.get("processedContentIds").split(","));
		}
		return new ArrayList<>();
	}

	/**
	 * Starts from 0 when the key is absent, so the first call stores "1".
	 */
	public static void updateParentIndexContext(Map<String, String> executionContext) {
		executionContext.put("parentIdIndex", String.valueOf(Utils.getParentIdIndex(executionContext) + 1));
	}

	public static void updateContentIdIndex(Map<String, String> executionContext) {
		executionContext.put("contentIdIndex", String.valueOf(Utils.getContentIdIndex(executionContext) + 1));
	}

	/**
	 * Unlike the context helpers, blank and null ids are kept here, so the list keeps one entry
	 * per content item in order.
	 */
	public static List<String> listContentItemIds(List<ExternalContent> contents) {
		return contents.stream().map(ExternalContent::getId).collect(Collectors.toList());
	}

	/**
	 * A blank input is logged and returns null, not an error. The expected pattern has
	 * milliseconds and a numeric offset such as +0000 or +0530. The result is epoch milliseconds.
	 * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
	 * calls.
	 */
	public static Long getLongDate(String dateString) {
		if (StringUtils.isBlank(dateString)) {
			LOG.warn("Resolution date is NOT found!");
			return null;
		}

		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX");
		try {
			LOG.debug("Using resolution date: [{}] to set acceptance date of work item...", dateString);
			return dateFormat.parse(dateString).getTime();
		} catch (ParseException e) {
			throw new JiraException(handleException(e, "parse resolution date"));
		}
	}

}
