/*
 * Declares how service instances are added, removed by type and name, and listed by type.
 */
package org.apache.flink.service;

import java.util.List;

import org.apache.flink.annotation.PublicEvolving;

@PublicEvolving
public interface ServiceRegistry extends LifeCycleAware {

    void addInstance(String type, String name, String host, int port, byte[] auxPayload);
    void removeInstance(String type, String name);

    List<ServiceInstance> getAllInstances(String type);
}
