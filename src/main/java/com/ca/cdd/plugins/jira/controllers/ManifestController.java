/*
 * Serves the plugin's metadata as JSON at manifest.json and its icon as a PNG read from the
 * classpath. Any exception from either step is turned into a JiraException whose message comes
 * from Utils.handleException, given the exception and a short name of the failed step.
 */
package com.ca.cdd.plugins.jira.controllers;

import com.ca.cdd.plugins.jira.exceptions.JiraException;
import com.ca.cdd.plugins.jira.services.ManifestService;
import com.ca.cdd.plugins.jira.services.impl.ManifestServiceImpl;
import com.ca.cdd.plugins.jira.utils.Utils;
import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/")
public class ManifestController {

    /**
     * An instance field, unlike the static services in the other controllers, so each controller
     * instance gets its own ManifestServiceImpl.
     */
    private ManifestService manifestService = new ManifestServiceImpl();

    /**
     * Gives metadata for that plugin
     * 
     * @return object containing metadata
     * @throws JiraException
     */
    @GET
    @Path("manifest.json")
    @Produces(MediaType.APPLICATION_JSON)
    public PluginMetaDataHolder getManifest() {
        try {
            return manifestService.getManifest();
        } catch (Exception e) {
            throw new JiraException(Utils.handleException(e, "get manifest"));
        }
    }

    /**
     * Used for loading plugin image/icon.
     * 
     * @return Icon image
     * @throws JiraException
     */
    @GET
    @Path("/Jira.png")
    @Produces("image/png")
    public Response getImage() {
        try {
            // getResourceAsStream returns null instead of throwing when Jira.png is not on the
            // classpath, so a missing image does not reach the catch block below.
            return Response.ok(getClass().getClassLoader().getResourceAsStream("Jira.png")).build();
        } catch (Exception e) {
            throw new JiraException(Utils.handleException(e, "get image icon"));
        }
    }

}
