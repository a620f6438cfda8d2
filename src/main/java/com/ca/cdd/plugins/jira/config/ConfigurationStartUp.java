/*
 * Servlet lifecycle listener that, when the web application starts, registers the shared settings
 * holder and the profiles holder as handlers with PropertiesChangeDetector and only then calls its
 * init. Shutdown does nothing. Settings are registered before profiles, and both are added before
 * init, so neither handler is left out when the detector starts.
 */
package com.ca.cdd.plugins.jira.config;

import com.ca.cdd.plugins.shared.profiles.ProfilesHolder;
import com.ca.cdd.plugins.shared.properties.BasePropertiesHolder;
import com.ca.cdd.plugins.shared.properties.PropertiesChangeDetector;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationStartUp implements ServletContextListener {

    private static Logger LOG = LoggerFactory.getLogger(ConfigurationStartUp.class);


    public void contextDestroyed(ServletContextEvent sce) {

    }

    public void contextInitialized(ServletContextEvent sce) {
        LOG.info("Starting context initialization");
        this.loadProperties();
        this.loadProfiles();
        PropertiesChangeDetector.init();
        LOG.info("Finished context initialization");
    }

    public void loadProfiles() {
        LOG.info("- Start loading profiles");
        ProfilesHolder profilesHolder = ProfilesHolder.getInstance();
        // The key is set before the holder is registered, so the holder is already keyed to "jira"
        // when it is handed to the detector.
        profilesHolder.setProfileKey("jira");
        PropertiesChangeDetector.addHandler(profilesHolder);
        LOG.info("- Finished loading profiles");
    }

    public void loadProperties() {
        LOG.info("- Start loading settings properties");
        PropertiesChangeDetector.addHandler(BasePropertiesHolder.getInstance());
        LOG.info("- Finished loading settings properties");
    }
}
