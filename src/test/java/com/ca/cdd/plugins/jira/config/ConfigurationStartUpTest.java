/*
 * Checks that starting the plugin from a settings folder loads both the properties file and the
 * profile file, and that a later edit of the profile file is seen while the plugin keeps running.
 */
package com.ca.cdd.plugins.jira.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.cdd.plugins.jira.controllers.StandInSupport;
import com.ca.cdd.plugins.jira.utils.JiraProfileUtils;
import com.ca.cdd.plugins.shared.utils.PropertyUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationStartUpTest {

    /**
     * A task input whose inputProfile Prod has its own issueKey-Prod entry, so the key returned
     * shows whether Prod is a known profile: DEMO-2 if it is, the plain DEMO-1 if not.
     */
    private static final Map<String, String> TASK = Map.of("issueKey", "DEMO-1", "inputProfile", "Prod", "issueKey-Prod", "DEMO-2");

    @Test
    void startLoadsSettingsAndProfilesAndFollowsTheirChanges(@TempDir Path settings) throws Exception {
        StandInSupport.startPlugin(settings, Map.of("settings.properties", "cdd.plugins.jira.client.http.read.timeout=7\n",
                "jira-profiles.json", "{'Prod': {'services': []}}"));

        assertEquals("7", PropertyUtils.getInstance().getProperty("cdd.plugins.jira.client.http.read.timeout", "100"));
        assertEquals("DEMO-2", JiraProfileUtils.getIssueKey(TASK));

        // Once the profile is renamed, the input profile is unknown and the plain key is read.
        Files.writeString(settings.resolve("jira-profiles.json"), "{\"QA\": {\"services\": []}}");
        // The changed file is not seen at once, so this polls up to 100 times with 100 ms pauses,
        // about ten seconds, until the plain key appears.
        for (int i = 0; i < 100 && !"DEMO-1".equals(JiraProfileUtils.getIssueKey(TASK)); i++) {
            Thread.sleep(100);
        }
        assertEquals("DEMO-1", JiraProfileUtils.getIssueKey(TASK));
    }
}
