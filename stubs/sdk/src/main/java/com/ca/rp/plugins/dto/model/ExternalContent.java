// Stand-in for the host platform SDK class ExternalContent: one content item (work item) sent to the host.
package com.ca.rp.plugins.dto.model;

public class ExternalContent {
    private String id;
    private String externalId;
    private String content;
    private ContentType type;
    private String displayType;
    private String status;
    private String parentId;
    private String hierarchyPath;
    /** Epoch milliseconds. */
    private Long acceptanceDate;
    private String url;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getExternalId() { return externalId; }
    public void setExternalId(String externalId) { this.externalId = externalId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public ContentType getType() { return type; }
    public void setType(ContentType type) { this.type = type; }
    public String getDisplayType() { return displayType; }
    public void setDisplayType(String displayType) { this.displayType = displayType; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getHierarchyPath() { return hierarchyPath; }
    public void setHierarchyPath(String hierarchyPath) { this.hierarchyPath = hierarchyPath; }
    public Long getAcceptanceDate() { return acceptanceDate; }
    public void setAcceptanceDate(Long acceptanceDate) { this.acceptanceDate = acceptanceDate; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
