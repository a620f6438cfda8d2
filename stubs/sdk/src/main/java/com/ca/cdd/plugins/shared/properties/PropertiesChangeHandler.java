// Stand-in for the host platform SDK handler interface of PropertiesChangeDetector: a holder that (re)loads one settings file.
package com.ca.cdd.plugins.shared.properties;

import java.nio.file.Path;
import java.nio.file.Paths;

public interface PropertiesChangeHandler {

    /** The settings folder: system property cdd.plugins.settings.dir, default "settings" (working directory). */
    static Path getSettingsDir() {
        return Paths.get(System.getProperty("cdd.plugins.settings.dir", "settings"));
    }

    /** The name of the file in the settings folder this handler reads. */
    String getFileName();

    /** (Re)reads the file from the current settings folder; a missing file means no settings. */
    void load();
}
