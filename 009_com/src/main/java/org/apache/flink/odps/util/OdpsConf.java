/*
 * Adds a per-instance string map of client properties to the connector's base configuration. The
 * five-argument constructor leaves the quota name null, and both constructors pass null as the
 * base class's fifth argument.
 */
package org.apache.flink.odps.util;

import java.util.HashMap;
import java.util.Map;

/** Where and as whom the Storage-API and write paths reach the ODPS service, plus client properties. */
public class OdpsConf extends com.alibaba.ververica.connectors.odps.OdpsConf {

    private static final long serialVersionUID = 1L;

    /**
     * setProperty overwrites any earlier value under the same key, and getProperty returns null
     * for a key that was never set.
     */
    private final Map<String, String> properties = new HashMap<>();

    public OdpsConf(String accessId, String accessKey, String endpoint, String project, String tunnelEndpoint) {
        this(accessId, accessKey, endpoint, project, tunnelEndpoint, null);
    }

    public OdpsConf(
            String accessId, String accessKey, String endpoint, String project, String tunnelEndpoint,
            String quotaName) {
        super(accessId, accessKey, endpoint, project, null, tunnelEndpoint, quotaName);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }
}
