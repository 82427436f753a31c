package com.solnezo.easyview.event;

/**
 * base of all events: the event time in epoch milliseconds
 */
public abstract class AbstractEvent {
    /**
     * Event Time
     */
    protected long timestamp;

    public AbstractEvent() {
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
