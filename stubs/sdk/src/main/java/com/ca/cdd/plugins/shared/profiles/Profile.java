// Stand-in for the host platform SDK class Profile: a named set of per-service settings.
package com.ca.cdd.plugins.shared.profiles;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    /** Set from the profile's key in the profiles file. */
    private String name;
    private List<ProfileService> services = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<ProfileService> getServices() { return services; }
    public void setServices(List<ProfileService> services) { this.services = services; }

    /** The profile's service with that url, or null. */
    public ProfileService getServiceByUrl(String url) {
        return services == null ? null
                : services.stream().filter(s -> s.getUrl() != null && s.getUrl().equals(url)).findFirst().orElse(null);
    }
}
