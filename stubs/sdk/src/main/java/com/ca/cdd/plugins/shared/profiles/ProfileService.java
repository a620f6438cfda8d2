// Stand-in for the host platform SDK class ProfileService: a profile's settings for one plug-in service.
package com.ca.cdd.plugins.shared.profiles;

import java.util.List;

public class ProfileService {
    /** The service url as in the manifest, e.g. task/get-jira-issue. */
    private String url;
    private List<ProfileParameter> taskOutputParameters;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public List<ProfileParameter> getTaskOutputParameters() { return taskOutputParameters; }
    public void setTaskOutputParameters(List<ProfileParameter> taskOutputParameters) { this.taskOutputParameters = taskOutputParameters; }
}
