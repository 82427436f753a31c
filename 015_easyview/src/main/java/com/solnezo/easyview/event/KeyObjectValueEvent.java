/*
 * The element type of every Kafka data stream the Flink job builds, and the type its periodic
 * watermark assigner reads timestamps from. It adds a conditionId to an Object value.
 */
package com.solnezo.easyview.event;

import com.solnezo.easyview.utils.EventFieldIndex;
import com.solnezo.easyview.utils.EventKeyByField;

/**
 * event with 1 value and 1 condtionId
 *
 */
public final class KeyObjectValueEvent extends KeyValueAbstractEvent<Object> {
    /**
     * Marked as the key-by field, with index 1, the same index the inherited key field declares.
     */
    @EventKeyByField
    @EventFieldIndex(fieldIndex = 1)
    private String conditionId;

    /**
     * Flink needs a public no-argument constructor to treat this class as a POJO.
     */
    public KeyObjectValueEvent() {
    }

    public KeyObjectValueEvent(String groupId, String key, Object value, String conditionId) {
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
