package org.example.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;

/**
 * Reads the job's YAML settings file into a FlinkCdcConfig. Defaults and checks are left to
 * validateAndApplyDefaults.
 */
public class ConfigLoader {
    private static final ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

    /**
     * A missing, unreadable or malformed file fails with IllegalStateException naming the path.
     */
    public static FlinkCdcConfig load(String path) {
        try {
            return mapper.readValue(new File(path), FlinkCdcConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load config file " + path, e);
        }
    }
}
