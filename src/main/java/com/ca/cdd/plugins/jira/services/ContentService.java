/*
 * Contract for pulling content items from an external source, either page by page with optional
 * parent hierarchy, or item by item with ancestors.
 */
package com.ca.cdd.plugins.jira.services;

import com.ca.rp.plugins.dto.model.ExternalContentSourceInput;
import com.ca.rp.plugins.dto.model.ExternalContentSourceResponse;

public interface ContentService {
  ExternalContentSourceResponse getContentItems(ExternalContentSourceInput externalContentSourceInput, boolean hierarchyEnabled);

  ExternalContentSourceResponse getContentWithParents(ExternalContentSourceInput externalContentSourceInput);
}
