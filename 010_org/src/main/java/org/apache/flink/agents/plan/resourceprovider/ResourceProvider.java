package org.apache.flink.agents.plan.resourceprovider;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceType;

/** Makes one named resource of an agent plan. Its JSON form names its kind under "provider". */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "provider")
@JsonSubTypes(@JsonSubTypes.Type(value = JavaResourceProvider.class, name = "java"))
public abstract class ResourceProvider {
    private final String name;
    private final ResourceType type;

    protected ResourceProvider(String name, ResourceType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ResourceType getType() {
        return type;
    }

    /** A new resource; the caller opens and closes it. */
    public abstract Resource provide(ResourceContext context, ClassLoader classLoader)
            throws Exception;
}
