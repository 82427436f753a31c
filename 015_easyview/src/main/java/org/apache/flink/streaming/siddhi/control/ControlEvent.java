package org.apache.flink.streaming.siddhi.control;

import java.util.Date;

/**
 * Adds or removes a rule app of the rule operator at run time. Every parallel rule operator gets each control event.
 * A Flink POJO: the control topic carries it as Flink's TypeInformationSerializationSchema of this class writes it.
 */
public class ControlEvent {
    public enum Action { ADD, REMOVE }

    private Date createdTime;
    private Action action;
    private String appId;
    /** the app's queries; the definitions of the input streams are put before them */
    private String query;

    public ControlEvent() {
    }

    public ControlEvent(Action action, String appId, String query) {
        this.createdTime = new Date();
        this.action = action;
        this.appId = appId;
        this.query = query;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
