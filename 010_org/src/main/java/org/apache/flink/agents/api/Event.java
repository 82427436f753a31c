package org.apache.flink.agents.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * An event of an agent: id, type and JSON attributes. Attachments and the source timestamp stay in
 * memory and are not part of the JSON form, which reads back as a plain Event.
 */
public class Event {
    private final UUID id;
    private final String type;
    private final Map<String, Object> attributes;
    private final Map<String, Object> attachments = new HashMap<>();
    @Nullable private Long sourceTimestamp;

    public Event(String type) {
        this(UUID.randomUUID(), type, null);
    }

    @JsonCreator
    public Event(
            @JsonProperty("id") UUID id,
            @JsonProperty("type") String type,
            @JsonProperty("attributes") @Nullable Map<String, Object> attributes) {
        this.id = id;
        this.type = type;
        this.attributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
    }

    public UUID getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /** Mutable; values kept beside the event rather than in its attributes. */
    @JsonIgnore
    public Map<String, Object> getAttachments() {
        return attachments;
    }

    public void setAttr(String name, @Nullable Object value) {
        attributes.put(name, value);
    }

    @Nullable
    public Object getAttr(String name) {
        return attributes.get(name);
    }

    @JsonIgnore
    public boolean hasSourceTimestamp() {
        return sourceTimestamp != null;
    }

    @JsonIgnore
    @Nullable
    public Long getSourceTimestamp() {
        return sourceTimestamp;
    }

    @JsonIgnore
    public void setSourceTimestamp(long sourceTimestamp) {
        this.sourceTimestamp = sourceTimestamp;
    }
}
