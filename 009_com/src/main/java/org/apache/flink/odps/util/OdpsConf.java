package org.apache.flink.odps.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Where and as whom the Storage-API paths reach the ODPS service. */
public class OdpsConf implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accessId;
    private final String accessKey;
    private final String endpoint;
    private final String project;
    private final String tunnelEndpoint;
    private final String quotaName;
    private final Map<String, String> properties = new HashMap<>();

    public OdpsConf(String accessId, String accessKey, String endpoint, String project, String tunnelEndpoint) {
        this(accessId, accessKey, endpoint, project, tunnelEndpoint, null);
    }

    public OdpsConf(
            String accessId, String accessKey, String endpoint, String project, String tunnelEndpoint,
            String quotaName) {
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.endpoint = endpoint;
        this.project = project;
        this.tunnelEndpoint = tunnelEndpoint;
        this.quotaName = quotaName;
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public String getAccessId() {
        return accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getTunnelEndpoint() {
        return tunnelEndpoint;
    }

    public String getQuotaName() {
        return quotaName;
    }
}
