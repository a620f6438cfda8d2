// Stand-in for the host platform SDK class BasePropertiesHolder: the settings from settings.properties in the settings folder.
package com.ca.cdd.plugins.shared.properties;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasePropertiesHolder implements PropertiesChangeHandler {
    private static final Logger LOG = LoggerFactory.getLogger(BasePropertiesHolder.class);
    private static final BasePropertiesHolder INSTANCE = new BasePropertiesHolder();

    private volatile Properties properties = new Properties();

    private BasePropertiesHolder() {
        load();
    }

    public static BasePropertiesHolder getInstance() {
        return INSTANCE;
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    @Override
    public String getFileName() {
        return "settings.properties";
    }

    @Override
    public void load() {
        Path file = PropertiesChangeHandler.getSettingsDir().resolve(getFileName());
        Properties loaded = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                loaded.load(reader);
            } catch (IOException e) {
                LOG.error("Cannot read settings [{}]: {}", file, e.getMessage());
            }
        }
        LOG.info("Loaded [{}] settings from [{}].", loaded.size(), file.toAbsolutePath());
        properties = loaded;
    }
}
