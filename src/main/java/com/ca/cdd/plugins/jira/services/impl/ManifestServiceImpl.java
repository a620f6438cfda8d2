/*
 * Reads manifest.json from the classpath into a PluginMetaDataHolder. When ProfilesHolder holds a
 * non-empty profile map, ManifestUtils.updateManifest is applied to it before it is returned.
 */
package com.ca.cdd.plugins.jira.services.impl;

import com.ca.cdd.plugins.jira.exceptions.JiraException;
import com.ca.cdd.plugins.jira.services.ManifestService;
import com.ca.cdd.plugins.shared.profiles.ManifestUtils;
import com.ca.cdd.plugins.shared.profiles.Profiles;
import com.ca.cdd.plugins.shared.profiles.ProfilesHolder;
import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder;
import com.ca.rp.plugins.utils.PluginJsonObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.collections4.MapUtils;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManifestServiceImpl implements ManifestService {

    private static final Logger LOG = LoggerFactory.getLogger(ManifestServiceImpl.class);

    /**
     * Both branches return the same object. The profiles only decide whether updateManifest is
     * applied to it first.
     */
    @Override
    public PluginMetaDataHolder getManifest() throws IOException, ParseException {
        LOG.info("Getting manifest...");
        PluginMetaDataHolder manifest = getLocalManifest();

        Profiles profiles = ProfilesHolder.getInstance().getProfiles();

        if (null != profiles && !MapUtils.isEmpty(profiles.getMap())) {
            LOG.debug("[{}] profiles found: [{}]", profiles.getMap().size(), profiles);
            if (manifest != null) {
                ManifestUtils.updateManifest(manifest);
            }
            return manifest;
        } else {
            return manifest;
        }
    }

    private PluginMetaDataHolder getLocalManifest() throws IOException{
        // The name is resolved from the class loader's root. A missing resource is raised as a
        // JiraException, and malformed JSON surfaces as the IOException from the Jackson-style
        // mapper.
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream("manifest.json");
        if (null == inputStream) {
            throw new JiraException("not able to get manifest json...");
        }

        return PluginJsonObjectMapper.getJsonObjectMapper().readValue(inputStream, PluginMetaDataHolder.class);
    }
}
