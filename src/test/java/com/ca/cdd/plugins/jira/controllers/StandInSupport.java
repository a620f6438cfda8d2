package com.ca.cdd.plugins.jira.controllers;

import com.ca.cdd.plugins.jira.config.ConfigurationStartUp;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import standin.jira.JiraStandIn;

/**
 * Starts a fresh Jira stand-in for each test and builds the host's JSON bodies, as RESTEasy's
 * Jackson provider would read them.
 */
public abstract class StandInSupport {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String ALICE = "'authenticationMethod': 'Basic', 'username': 'alice', 'password': 'wonderland'";
    static final String BOT = "'authenticationMethod': 'Personal Access Token', 'personalAccessToken': 'bot-pat-3f9a27c1d4e8'";

    JiraStandIn jira;

    @BeforeEach
    void startJira() throws IOException {
        jira = JiraStandIn.start(0);
    }

    @AfterEach
    void stopJira() {
        jira.stop();
    }

    /** The body the host posts: endPointProperties for alice, then the given members ('' quotes allowed). */
    <T> T body(Class<T> type, String members) {
        return read(type, "{'endPointProperties': {'url': '" + jira.url() + "', " + ALICE + "}"
                + (members.isEmpty() ? "" : ", " + members) + "}");
    }

    static <T> T read(Class<T> type, String json) {
        try {
            return JSON.readValue(json.replace('\'', '"'), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the plug-in as the container does, with the given files in a new settings folder. */
    public static void startPlugin(Path settingsDir, Map<String, String> files) throws IOException {
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.writeString(settingsDir.resolve(file.getKey()), file.getValue().replace('\'', '"'));
        }
        System.setProperty("cdd.plugins.settings.dir", settingsDir.toString());
        new ConfigurationStartUp().contextInitialized(null);
    }
}
