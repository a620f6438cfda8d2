/*
 * Checks that a Jira endpoint can be reached. It first requires url and authenticationMethod, then
 * the credential properties that match the chosen method, then builds API parameters and opens a
 * test connection. Any failure in building the parameters or connecting becomes a false result
 * carrying the error message instead of an exception.
 */
package com.ca.cdd.plugins.jira.services.impl;

import com.ca.cdd.plugins.jira.services.ConnectivityService;
import com.ca.cdd.plugins.jira.utils.JiraRestUtil;
import com.ca.cdd.plugins.jira.utils.Utils;
import com.ca.cdd.plugins.shared.common.PluginEndpointApiParameters;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityServiceImpl implements ConnectivityService {

  private static final Logger LOG = LoggerFactory.getLogger(ConnectivityServiceImpl.class);

  @Override
  public ConnectivityResult testConnectivity(final ConnectivityInput connectivityInput) {
    LOG.info("start connectivity test");

    final Map<String, String> endPointProperties = connectivityInput.getEndPointProperties();
    PropertiesValidator.validateMissingProperty(endPointProperties, "url");
    PropertiesValidator.validateMissingProperty(endPointProperties,
      "authenticationMethod");
    final String authMethod = endPointProperties.get("authenticationMethod");
    // Matching ignores case, so "basic" also requires username and password; a method matching
    // neither value passes with no credential properties checked.
    if (authMethod.equalsIgnoreCase("Basic")) {
      PropertiesValidator
        .validateMissingProperty(endPointProperties, "username");
      PropertiesValidator
        .validateMissingProperty(endPointProperties, "password");
    } else if (authMethod.equalsIgnoreCase("Personal Access Token")) {
      PropertiesValidator.validateMissingProperty(endPointProperties,
        "personalAccessToken");
    }

    // Throwable is caught, so errors as well as exceptions from here become a failed result;
    // missing-property failures above happen outside the try and still propagate to the caller.
    try {
      final PluginEndpointApiParameters apiParameters = Utils.getEndpointParameters(endPointProperties);
      JiraRestUtil.testConnection(apiParameters);
      return new ConnectivityResult(true, "Success");
    } catch (Throwable e) {
      LOG.error("Connectivity test failed due to ='{}'", e.getMessage(), e);
      return new ConnectivityResult(false, e.getMessage());
    }
  }
}
