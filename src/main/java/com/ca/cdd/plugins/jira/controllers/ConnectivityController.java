/*
 * Exposes a JSON POST endpoint at connectivity-test/connect that passes the submitted input
 * straight to the connectivity service and returns its result unchanged.
 */
package com.ca.cdd.plugins.jira.controllers;

import com.ca.cdd.plugins.jira.services.ConnectivityService;
import com.ca.cdd.plugins.jira.services.impl.ConnectivityServiceImpl;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("connectivity-test")
public class ConnectivityController {

    /**
     * Created once when the class loads and shared by every request this controller serves.
     */
    private static final ConnectivityService connectivityService = new ConnectivityServiceImpl();

    @POST
    @Path("connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ConnectivityResult connectivityTest(ConnectivityInput connectivityInput) {
        return connectivityService.testConnectivity(connectivityInput);
    }

}
