/*
 * Starts the plug-in with a new settings folder and reads the manifest ManifestController builds.
 * It checks the service URLs in order, the output parameter names of each service, and that
 * outputs defined in jira-profiles.json join their service. It also fetches the icon and checks it
 * is a PNG.
 */
package com.ca.cdd.plugins.jira.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManifestControllerTest {

    private static List<String> outputs(PluginMetaDataHolder manifest, String url) {
        // Takes the first service with the URL. orElseThrow fails the test if the manifest lacks
        // that service.
        return manifest.services.stream().filter(s -> s.url.equals(url)).findFirst().orElseThrow()
                .outputParameters.stream().map(p -> p.name).collect(Collectors.toList());
    }

    @Test
    void manifestDescribesEveryEndpoint(@TempDir Path settings) throws IOException {
        StandInSupport.startPlugin(settings, Map.of());
        PluginMetaDataHolder manifest = new ManifestController().getManifest();

        assertEquals("connectivity-test/connect", manifest.endpointTemplate.connectivityTestUrl);
        assertEquals(List.of("task/create-issue", "task/get-jira-issue", "task/add-issue-comment", "task/update-status",
                        "task/wait-for-approval", "content-source/contents", "dynamic-values/projects",
                        "dynamic-values/issuetypes", "dynamic-values/transitions", "dynamic-values/required-statuses",
                        "dynamic-values/issueKeys", "dynamic-values/roles"),
                manifest.services.stream().map(s -> s.url).collect(Collectors.toList()));
        assertEquals(List.of("issueId", "issueKey", "selfURI"), outputs(manifest, "task/create-issue"));
        assertEquals(List.of(), outputs(manifest, "task/get-jira-issue"));
    }

    @Test
    void profileOutputParametersJoinTheirService(@TempDir Path settings) throws IOException {
        // The profile's two outputs join get-jira-issue in file order, while create-issue keeps
        // its fixed three outputs.
        StandInSupport.startPlugin(settings, Map.of("jira-profiles.json", "{'Prod': {'services': [{'url': 'task/get-jira-issue',"
                + " 'taskOutputParameters': [{'name': 'status', 'metadata': '$.fields.status.name'},"
                + " {'name': 'summary', 'metadata': '$.fields.summary'}]}]}}"));
        PluginMetaDataHolder manifest = new ManifestController().getManifest();

        assertEquals(List.of("status", "summary"), outputs(manifest, "task/get-jira-issue"));
        assertEquals(List.of("issueId", "issueKey", "selfURI"), outputs(manifest, "task/create-issue"));
    }

    @Test
    void iconIsThePng() throws IOException {
        Response response = new ManifestController().getImage();
        assertEquals(200, response.getStatus());
        // try-with-resources closes the entity stream after the first four bytes, the start of the
        // PNG file signature, are read.
        try (InputStream png = (InputStream) response.getEntity()) {
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, png.readNBytes(4));
        }
    }
}
