// Stand-in for the host platform SDK class ProfilesHolder: the profiles from <key>-profiles.json in the settings folder.
package com.ca.cdd.plugins.shared.profiles;

import com.ca.cdd.plugins.shared.properties.PropertiesChangeHandler;
import com.ca.rp.plugins.utils.PluginJsonObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// File format: {"<profileName>": {"services": [{"url": "task/get-jira-issue", "taskOutputParameters": [{"name": "status", "metadata": "$.fields.status.name"}]}]}}
public class ProfilesHolder implements PropertiesChangeHandler {
    private static final Logger LOG = LoggerFactory.getLogger(ProfilesHolder.class);
    private static final ProfilesHolder INSTANCE = new ProfilesHolder();

    private volatile String profileKey;
    private volatile Profiles profiles = new Profiles();

    public static ProfilesHolder getInstance() {
        return INSTANCE;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    /** Never null: empty when there is no profiles file. */
    public Profiles getProfiles() {
        return profiles;
    }

    @Override
    public String getFileName() {
        return profileKey + "-profiles.json";
    }

    @Override
    public void load() {
        Path file = PropertiesChangeHandler.getSettingsDir().resolve(getFileName());
        Map<String, Profile> map = new LinkedHashMap<>();
        if (profileKey != null && Files.isRegularFile(file)) {
            try {
                map = PluginJsonObjectMapper.getJsonObjectMapper()
                        .readValue(file.toFile(), new TypeReference<LinkedHashMap<String, Profile>>() { });
                map.forEach((name, profile) -> profile.setName(name));
            } catch (IOException e) {
                LOG.error("Cannot read profiles [{}]: {}", file, e.getMessage());
                map = new LinkedHashMap<>();
            }
        }
        LOG.info("Loaded [{}] profiles from [{}].", map.size(), file.toAbsolutePath());
        profiles = new Profiles(map);
    }
}
