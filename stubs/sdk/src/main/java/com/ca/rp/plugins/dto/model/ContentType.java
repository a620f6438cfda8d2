// Stand-in for the host platform SDK enum ContentType: the kinds of content item.
package com.ca.rp.plugins.dto.model;

public enum ContentType {
    DEFECT, FEATURE, EPIC, STORY, TASK
}
