/*
 * Creates resources by reflection from a descriptor's class name, loading the class through the
 * caller's class loader and calling its public (ResourceDescriptor, ResourceContext) constructor;
 * the descriptor is also kept so the provider round-trips through JSON.
 */
package org.apache.flink.agents.plan.resourceprovider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.resource.ResourceType;

/** Makes a resource of its descriptor's Java class, by its (descriptor, context) constructor. */
public class JavaResourceProvider extends ResourceProvider {
    private final ResourceDescriptor descriptor;

    @JsonCreator
    public JavaResourceProvider(
            @JsonProperty("name") String name,
            @JsonProperty("type") ResourceType type,
            @JsonProperty("descriptor") ResourceDescriptor descriptor) {
        super(name, type);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public Resource provide(ResourceContext context, ClassLoader classLoader) throws Exception {
        // The class is initialized on loading; a missing class or constructor throws, and a class
        // that is not a Resource fails the cast. Each call makes a new instance, and the given
        // context is the one the resource later uses to find other resources.
        return (Resource)
                Class.forName(descriptor.getClazz(), true, classLoader)
                        .getConstructor(ResourceDescriptor.class, ResourceContext.class)
                        .newInstance(descriptor, context);
    }
}
