/*
 * Carries the connection settings of the ODPS connector as one serializable value. The constructor
 * fixes the credentials, endpoints, project, schema and quota name. The token path and namespace
 * for a login without an access key are set afterwards through setAkless and read back as
 * Optionals, which stay empty until that call gives them non-null values.
 */
package com.alibaba.ververica.connectors.odps;

import java.io.Serializable;
import java.util.Optional;

/** Where and as whom the connector reaches the ODPS service. */
public class OdpsConf implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accessId;
    private final String accessKey;
    private final String endpoint;
    private final String project;
    private final String schema;
    private final String tunnelEndpoint;
    private final String quotaName;
    /**
     * Not final, so setAkless can fill these after construction; null means that kind of login was
     * not configured.
     */
    private String tokenPath;
    private String namespace;

    public OdpsConf(
            String accessId,
            String accessKey,
            String endpoint,
            String project,
            String schema,
            String tunnelEndpoint,
            String quotaName) {
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.endpoint = endpoint;
        this.project = project;
        this.schema = schema;
        this.tunnelEndpoint = tunnelEndpoint;
        this.quotaName = quotaName;
    }

    /** Sets the token path and namespace of an access-key-less login. */
    public void setAkless(String tokenPath, String namespace) {
        this.tokenPath = tokenPath;
        this.namespace = namespace;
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

    public String getSchema() {
        return schema;
    }

    public String getTunnelEndpoint() {
        return tunnelEndpoint;
    }

    public String getQuotaName() {
        return quotaName;
    }

    /**
     * Wraps with ofNullable, so an unset token path comes back as an empty Optional rather than
     * null.
     */
    public Optional<String> getTokenPathAsOptional() {
        return Optional.ofNullable(tokenPath);
    }

    public Optional<String> getNamespaceAsOptional() {
        return Optional.ofNullable(namespace);
    }
}
