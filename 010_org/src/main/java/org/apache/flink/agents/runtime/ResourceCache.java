package org.apache.flink.agents.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.plan.resourceprovider.ResourceProvider;

/**
 * The resources of one plan, made and opened on first use and kept until close. A name this plan
 * does not provide is looked up in the parent (a sub-agent's cache has its parent agent's).
 */
public final class ResourceCache implements ResourceContext, AutoCloseable {
    private final Map<String, ResourceProvider> providers;
    private final ClassLoader classLoader;
    @Nullable private final ResourceCache parent;
    /** The JSON form of the plan the providers come from. */
    private final String planJson;
    private final Map<String, Resource> resources = new HashMap<>();
    private final List<Resource> opened = new ArrayList<>();

    public ResourceCache(
            Map<String, ResourceProvider> providers,
            ClassLoader classLoader,
            @Nullable ResourceCache parent,
            String planJson) {
        this.providers = providers;
        this.classLoader = classLoader;
        this.parent = parent;
        this.planJson = planJson;
    }

    @Override
    public Resource getResource(String name, ResourceType type) throws Exception {
        Resource resource = resources.get(name);
        if (resource != null && providers.get(name).getType() == type) {
            return resource;
        }
        ResourceProvider provider = providers.get(name);
        if (provider == null || provider.getType() != type) {
            if (parent != null) {
                return parent.getResource(name, type);
            }
            throw new IllegalArgumentException("No resource " + name + " of type " + type);
        }
        resource = provider.provide(this, classLoader);
        opened.add(resource);
        resource.open();
        resources.put(name, resource);
        return resource;
    }

    /** Closes the resources it made, last made first. */
    @Override
    public void close() throws Exception {
        Exception failure = null;
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).close();
            } catch (Exception e) {
                failure = failure == null ? e : failure;
            }
        }
        opened.clear();
        resources.clear();
        if (failure != null) {
            throw failure;
        }
    }
}
