/*
 * Holds the group, key and value fields that the key-value events share. Each field has a
 * field-index annotation: 1 for key, 2 for value and 3 for group, so the index order differs from
 * the declaration order.
 */
package com.solnezo.easyview.event;

import com.solnezo.easyview.utils.EventFieldIndex;

/**
 * base event type with groupId, key and value fields
 */
public abstract class KeyValueAbstractEvent<T> extends AbstractEvent {
    /**
     * Group ID
     */
    @EventFieldIndex(fieldIndex = 3)
    protected String groupId;
    /**
     * Event Key
     */
    @EventFieldIndex(fieldIndex = 1)
    protected String key;
    /**
     * Event Value
     */
    @EventFieldIndex(fieldIndex = 2)
    protected T value;

    /**
     * A public no-argument constructor, plus a getter and setter for every field, let subclasses
     * meet Flink's POJO rules.
     */
    public KeyValueAbstractEvent() {
    }

    public KeyValueAbstractEvent(String groupId, String key, T value) {
        this.groupId = groupId;
        this.key = key;
        this.value = value;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
