// Stand-in for the host platform SDK class Profiles: the loaded profiles by name.
package com.ca.cdd.plugins.shared.profiles;

import java.util.LinkedHashMap;
import java.util.Map;

public class Profiles {
    private final Map<String, Profile> map;

    public Profiles() {
        this(new LinkedHashMap<>());
    }

    public Profiles(Map<String, Profile> map) {
        this.map = map;
    }

    public Map<String, Profile> getMap() {
        return map;
    }

    /** Null for an unknown or null name. */
    public Profile getProfileByName(String name) {
        return name == null ? null : map.get(name);
    }

    @Override
    public String toString() {
        return "Profiles" + map.keySet();
    }
}
