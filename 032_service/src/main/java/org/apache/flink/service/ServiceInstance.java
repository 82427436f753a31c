/*
 * Value holder for one registered instance: a type, name, host, port and byte payload, each fixed
 * by the constructor and returned unchanged by its getter.
 */
package org.apache.flink.service;

import org.apache.flink.annotation.PublicEvolving;

/**
 * One instance registered in a {@link ServiceRegistry}, as addInstance takes it.
 */
@PublicEvolving
public class ServiceInstance {
    private final String type;
    private final String name;
    private final String host;
    private final int port;
    private final byte[] auxPayload;

    public ServiceInstance(String type, String name, String host, int port, byte[] auxPayload) {
        this.type = type;
        this.name = name;
        this.host = host;
        this.port = port;
        this.auxPayload = auxPayload;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns the very array the constructor received, so changes made through it are seen by
     * every holder of this instance.
     */
    public byte[] getAuxPayload() {
        return auxPayload;
    }
}
