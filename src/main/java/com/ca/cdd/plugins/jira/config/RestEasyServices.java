package com.ca.cdd.plugins.jira.config;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * The RestEasyServices class implements the JAX-RS Application
 */
@ApplicationPath("/")
public class RestEasyServices extends Application {

}
