/*
 * Contract that loads plugin metadata, which may fail with read or JSON parse errors.
 */
package com.ca.cdd.plugins.jira.services;

import com.ca.rp.plugins.dto.metadata.PluginMetaDataHolder;

import java.io.IOException;

import org.json.simple.parser.ParseException;

public interface ManifestService {
  PluginMetaDataHolder getManifest() throws IOException, ParseException;
}
