// Stand-in for the host platform SDK class ProfileParameter: one task output parameter of a profile.
package com.ca.cdd.plugins.shared.profiles;

public class ProfileParameter {
    private String name;
    /** A JsonPath read from the issue response, e.g. $.fields.status.name. */
    private String metadata;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMetadata() { return metadata; }
    public void setMetadata(String metadata) { this.metadata = metadata; }
}
