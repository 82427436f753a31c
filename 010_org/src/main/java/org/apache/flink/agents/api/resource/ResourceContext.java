package org.apache.flink.agents.api.resource;

/** Lets a resource look up the other resources of its agent. */
public interface ResourceContext {
    Resource getResource(String name, ResourceType type) throws Exception;
}
