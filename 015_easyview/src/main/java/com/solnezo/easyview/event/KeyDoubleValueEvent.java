/*
 * A generic key-value event that adds a conditionId. The conditionId carries the key-by marker and
 * field index 1, which is the same index the inherited key field uses.
 */
package com.solnezo.easyview.event;

import com.solnezo.easyview.utils.EventFieldIndex;
import com.solnezo.easyview.utils.EventKeyByField;

/**
 * event with 1 value
 *
 */
public final class KeyDoubleValueEvent<T> extends KeyValueAbstractEvent<T> {
    @EventKeyByField
    @EventFieldIndex(fieldIndex = 1)
    private String conditionId;

    /**
     * The no-argument constructor and setters let instances be built empty and filled field by
     * field.
     */
    public KeyDoubleValueEvent() {
    }

    public KeyDoubleValueEvent(String groupId, String key, T value, String conditionId) {
        super(groupId, key, value);
        this.conditionId = conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionId() {
        return conditionId;
    }
}
