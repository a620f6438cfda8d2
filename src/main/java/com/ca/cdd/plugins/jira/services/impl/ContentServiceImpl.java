/*
 * Pulls Jira issues as content items across repeated calls, keeping all progress in the caller's
 * execution context map, so the caller must pass the returned context back each time.
 * getContentItems first pages through a JQL query and marks the context once the last page
 * arrives. After that, with hierarchy on and parent IDs recorded, each call sends one parent
 * chain; otherwise it reports completion. getContentWithParents instead works through a given item
 * list one ID per call, sending each issue with its ancestors and skipping IDs already processed.
 * Each call returns either a Running response with the updated context or a Finished one.
 */
package com.ca.cdd.plugins.jira.services.impl;

import com.ca.cdd.plugins.jira.exceptions.JiraException;
import com.ca.cdd.plugins.jira.model.GetIssuesResponse;
import com.ca.cdd.plugins.jira.model.issue.Issue;
import com.ca.cdd.plugins.jira.services.ContentService;
import com.ca.cdd.plugins.jira.utils.Constants;
import com.ca.cdd.plugins.jira.utils.JiraRestUtil;
import com.ca.cdd.plugins.jira.utils.Utils;
import com.ca.cdd.plugins.jira.utils.ValidatorUtils;
import com.ca.cdd.plugins.shared.common.PluginEndpointApiParameters;
import com.ca.rp.plugins.dto.model.ExternalContent;
import com.ca.rp.plugins.dto.model.ExternalContentSourceInput;
import com.ca.rp.plugins.dto.model.ExternalContentSourceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentServiceImpl implements ContentService {

  private static final Logger LOG = LoggerFactory.getLogger(ContentServiceImpl.class);

  /**
   * Picks the phase from the context: only the presence of the allContentItmesFetched key is
   * tested, not its value, and it switches from JQL paging to parent fetching or completion.
   */
  @Override
  public ExternalContentSourceResponse getContentItems(final ExternalContentSourceInput input,
                                                       final boolean hierarchyEnabled) {
    Map<String, String> executionContext = input.getExecutionContext();

    if (executionContext.containsKey("allContentItmesFetched")) {
      // Parents are walked only when hierarchy is enabled and the context holds a parentIds key;
      // otherwise the paged items are the whole result.
      if (hierarchyEnabled && executionContext.containsKey("parentIds")) {
        return getParents(input);
      } else {
        return ExternalContentSourceResponse.createResponseForFinished(
          "Completed", "Content Items retrieval completed.", Collections.emptyList(), Collections.emptyList());
      }
    } else {
      return getContentByJql(input);
    }
  }

  /**
   * Fetches one page of issues from the index stored in the context and returns them as Running,
   * with the context updated for the next page.
   */
  private ExternalContentSourceResponse getContentByJql(final ExternalContentSourceInput input) {
    Map<String, String> endpointProperties = input.getEndPointProperties();
    Map<String, String> contentSourceProperties = input.getContentSourceProperties();

    ValidatorUtils.validateEndpointProperties(endpointProperties);
    ValidatorUtils.validateContentSourceProperties(contentSourceProperties);
    LOG.info("Content Source get content by JQL validation successful...");

    String jqlString = contentSourceProperties.get("query");
    LOG.info("Get content started, JQL: [{}].", jqlString);

    int maxResults = Constants.MAX_RESULT_VAL;
    final Map<String, String> executionContext = input.getExecutionContext();
    if (Utils.moreItemsToFetch(executionContext)) {
      LOG.info("Retrieving content items, Start at: [{}], Max result: [{}].", Utils.getCurrentIndex(executionContext), maxResults);
      final PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(endpointProperties);

      GetIssuesResponse issuesResponse = null;
      try {
        // The request's IOException is rethrown unchecked with the original as cause, unlike the
        // detail fetches below, which wrap it in JiraException.
        issuesResponse = JiraRestUtil.getIssues(apiParameters, jqlString, Utils.getCurrentIndex(executionContext), maxResults);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }

      // Each issue becomes a content item whose browse link uses the endpoint URL; apiParameters
      // is final so the lambda can capture it.
      final List<ExternalContent> contents = issuesResponse.getIssues().stream().map(issue -> buildExternalContent(issue, apiParameters)).collect(Collectors.toList());
      Utils.updateContentContext(executionContext, contents);

      LOG.debug("Total content Items found: [{}], [{}] Content Items returned to CDD: {}.",
        issuesResponse.getTotal(), contents.size(), Utils.listContentItemIds(contents));

      // Last-page test, e.g. startAt 100, maxResults 50, total 140 gives 150 >= 140, so the flag
      // is set and the next call leaves JQL paging; a total of 0 sets it on the first page.
      if (issuesResponse.getStartAt() + issuesResponse.getMaxResults() >= issuesResponse.getTotal()) {
        executionContext.put("allContentItmesFetched", String.valueOf(Boolean.TRUE));
        LOG.debug("Parent Content Ids found: [{}].", executionContext.get("parentIds"));
      }

      // Runs before calcProgress, which reads startAt and total from this same context map.
      Utils.updatePaginationContext(executionContext, issuesResponse.getStartAt(),
        issuesResponse.getMaxResults(), issuesResponse.getTotal());

      return ExternalContentSourceResponse.createResponseForRunning("Running",
        "Fetching Content Items...", calcProgress(executionContext), 0L,
        executionContext, contents, Collections.emptyList());
    }
    // Reached when Utils reports no more items to fetch; the caller then receives null rather than
    // a finished response.
    return null;
  }

  /**
   * Handles one given item per call, taking the next ID from the context and the input's item
   * list; a blank ID means the list is used up and ends the run as Finished.
   */
  @Override
  public ExternalContentSourceResponse getContentWithParents(final ExternalContentSourceInput input) {
    ValidatorUtils.validateEndpointProperties(input.getEndPointProperties());
    LOG.info("Content Source get content with parents validation successful...");

    final Map<String, String> executionContext = input.getExecutionContext();
    String contentId = Utils.getContentIdToProcess(executionContext, input.getContentItems());

    if (StringUtils.isBlank(contentId)) {
      String message = "All content items retrieved and sent to CDD.";
      LOG.debug(message);

      return ExternalContentSourceResponse.createResponseForFinished(
        "Completed", message, Collections.emptyList(), Collections.emptyList());
    }

    // A repeated ID only advances the index, so a duplicate in the input list is sent once; that
    // response carries no content.
    if (Utils.getProcessedContentIdList(executionContext).contains(contentId)) {
      String message = String.format("Content Id: [%s] already processed, continue to next content Id.", contentId);
      LOG.debug(message);
      Utils.updateContentIdIndex(executionContext);

      // Progress is a constant 50 in every Running response of this flow and of getParents, since
      // no total is counted here.
      return ExternalContentSourceResponse.createResponseForRunning("Running",
        message, 50.0f, 0L, executionContext);
    }

    return getContentWithParents(input, executionContext, contentId);
  }

  /**
   * Fetches the item, then its whole ancestor chain when it has a parent, advances the index and
   * stores the ID in the context before responding with the item and its parents.
   */
  private ExternalContentSourceResponse getContentWithParents(final ExternalContentSourceInput input,
                                                              final Map<String, String> executionContext, final String contentId) {
    LOG.info("Getting content: [{}]...", contentId);
    PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(input.getEndPointProperties());
    ExternalContent content = fetchIssueDetails(apiParameters, contentId);

    List<ExternalContent> parentContents = new ArrayList<>();

    if (StringUtils.isNotBlank(content.getParentId())) {
      LOG.info("Getting parents for content: [{}]...", contentId);
      fetchParentIssueDetails(apiParameters, content.getParentId(), parentContents);
    }

    Utils.updateContentIdIndex(executionContext);
    Utils.updateContextWithContentId(executionContext, contentId);

    String message = String.format("Content [%s] sent to CDD along with parents: %s",
      contentId, Utils.listContentItemIds(parentContents));
    LOG.debug(message);

    return ExternalContentSourceResponse.createResponseForRunning("Running", message, 50.0f, 0L,
      executionContext, Collections.singletonList(content), parentContents);
  }

  /**
   * Sends one recorded parent ID together with all its ancestors per call. The index moves on both
   * when the ID was already processed and after a fetch, so every call makes progress until a
   * blank ID ends the run.
   */
  private ExternalContentSourceResponse getParents(final ExternalContentSourceInput input) {
    final Map<String, String> executionContext = input.getExecutionContext();

    String parentId = Utils.getParentIdToProcess(executionContext);
    if (StringUtils.isBlank(parentId)) {
      String message = "All parent content items retrieved and sent to CDD.";
      LOG.debug(message);
      return ExternalContentSourceResponse.createResponseForFinished(
        "Completed", message, Collections.emptyList(), Collections.emptyList());
    }

    LOG.debug("Get parents for Content Item: [{}].", parentId);
    if (Utils.getProcessedParentIdList(executionContext).contains(parentId)) {
      String message = String.format("Parent Id: [%s] already processed, continue to next parent Id.", parentId);
      LOG.debug(message);
      Utils.updateParentIndexContext(executionContext);

      return ExternalContentSourceResponse.createResponseForRunning("Running",
        message, 50.0f, 0L, executionContext);
    }

    List<ExternalContent> parentContents = new ArrayList<>();
    PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(input.getEndPointProperties());
    fetchParentIssueDetails(apiParameters, parentId, parentContents);
    Utils.updateParentIndexContext(executionContext);
    Utils.updateContextWithParentContent(executionContext, parentContents);

    String message = String.format("Parent Content Items sent to CDD : %s",
      Utils.listContentItemIds(parentContents));
    LOG.debug(message);

    return ExternalContentSourceResponse.createResponseForRunning("Running", message,
      50.0f, 0L, executionContext, Collections.emptyList(), parentContents);
  }

  /**
   * A blank response body leaves issue null, which buildExternalContent turns into an empty
   * content item rather than an error; an IOException becomes a JiraException with a message from
   * Utils.handleException.
   */
  private ExternalContent fetchIssueDetails(final PluginEndpointApiParameters apiParameters,
                                            final String contentId) {
    Issue issue = null;
    try {
      final String issueResponseStr = JiraRestUtil.getIssueDetails(apiParameters, contentId, Collections.emptyMap());
      if (StringUtils.isNotBlank(issueResponseStr)) {
        issue = Utils.getObjectFromJsonString(issueResponseStr, Issue.class);
      }
    } catch (IOException e) {
      throw new JiraException(Utils.handleException(e, "fetch issue details"));
    }

    return buildExternalContent(issue, apiParameters);
  }

  /**
   * Fetches one issue and recurses on its parent key before appending, e.g. B whose parent is A
   * adds A and then B. A blank body gives an empty item with no parent ID, which ends the
   * recursion and is still appended. The recursion depth equals the chain length.
   */
  private void fetchParentIssueDetails(final PluginEndpointApiParameters apiParameters, final String parentId, final List<ExternalContent> parentContents) {
    Issue issue = null;
    try {
      final String issueResponseAsText = JiraRestUtil.getIssueDetails(apiParameters, parentId, Collections.emptyMap());
      if (StringUtils.isNotBlank(issueResponseAsText)) {
        issue = Utils.getObjectFromJsonString(issueResponseAsText, Issue.class);
      }
    } catch (IOException e) {
      throw new JiraException(Utils.handleException(e, "fetch parent issue details"));
    }

    final ExternalContent parentContent = buildExternalContent(issue, apiParameters);
    // Walk up the hierarchy first so that ancestors precede their children
    if (StringUtils.isNotBlank(parentContent.getParentId())) {
      fetchParentIssueDetails(apiParameters, parentContent.getParentId(), parentContents);
    }

    parentContents.add(parentContent);
  }

  /**
   * Percent done as startAt divided by total times 100, e.g. startAt 50 and total 200 gives 25.0.
   * Both entries must parse as numbers; float division by a total of 0 gives NaN or Infinity, not
   * an exception.
   */
  private Float calcProgress(final Map<String, String> executionContext) {
    return Float.parseFloat(executionContext.get("startAt")) /
      Float.parseFloat(executionContext.get("total")) * 100F;
  }

  /**
   * A null issue gives an empty item with no parent ID, which stops any parent walk. Otherwise the
   * issue key serves as both id and externalId, and the issue type name is lowercased before Utils
   * maps it to a content type.
   */
  private ExternalContent buildExternalContent(final Issue issue, final PluginEndpointApiParameters apiParameters) {
    ExternalContent contentItem = new ExternalContent();
    if (null == issue) {
      return contentItem;
    }

    contentItem.setContent(issue.getFields().getSummary());
    contentItem.setType(
      Utils.getContentTypeForString(issue.getFields().getIssueType().getName().toLowerCase()));
    contentItem.setExternalId(issue.getKey());
    contentItem.setId(issue.getKey());
    contentItem.setDisplayType(issue.getFields().getIssueType().getName());
    contentItem.setStatus(issue.getFields().getStatus().getName());

    if (null != issue.getFields().getParent()) {
      contentItem.setParentId(issue.getFields().getParent().getKey());
      // The hierarchy path holds only the direct parent key, not the full chain of ancestors.
      contentItem.setHierarchyPath(contentItem.getParentId());
    }

    contentItem.setAcceptanceDate(Utils.getLongDate(issue.getFields().getResolutiondate()));
    // The link is built by plain concatenation, e.g. base URL X and key ABC-1 gives
    // X/browse/ABC-1; a base URL ending in a slash produces a double slash.
    contentItem.setUrl(apiParameters.getUrl() + "/" + "browse" + "/" + issue.getKey());

    return contentItem;
  }
}
