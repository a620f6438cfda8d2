/*
 * Contract for testing an endpoint from connectivity input, giving back a result.
 */
package com.ca.cdd.plugins.jira.services;

import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

public interface ConnectivityService {
  ConnectivityResult testConnectivity(ConnectivityInput connectivityInput);
}
