package org.apache.flink.agents.api.resource;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nullable;

/** Names the Java class of a resource and the arguments it is created with. */
public class ResourceDescriptor {
    private final String clazz;
    @Nullable private final Map<String, Object> initialArguments;

    @JsonCreator
    public ResourceDescriptor(
            @JsonProperty("clazz") String clazz,
            @JsonProperty("initialArguments") @Nullable Map<String, Object> initialArguments) {
        this.clazz = clazz;
        this.initialArguments = initialArguments;
    }

    /** Descriptors made here name Java classes. */
    @JsonIgnore
    public String getLanguage() {
        return "java";
    }

    public String getClazz() {
        return clazz;
    }

    @Nullable
    public Map<String, Object> getInitialArguments() {
        return initialArguments;
    }

    /** The argument of this name, or null where it is not given. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getArgument(String name) {
        return initialArguments == null ? null : (T) initialArguments.get(name);
    }
}
