/*
 * Response body that carries a single logout URL. Jackson serializes and deserializes it under the
 * JSON field "logoutUrl".
 */
package com.huawei.flink.runtime.rest.handler.legacy.messages;

import org.apache.flink.runtime.rest.messages.ResponseBody;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.annotation.JsonCreator;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.annotation.JsonProperty;
import org.apache.flink.util.Preconditions;

public class ClusterLogoutWithLogoutUrl implements ResponseBody {
    public static final String FIELD_NAME_LOGOUTURL = "logoutUrl";

    @JsonProperty(FIELD_NAME_LOGOUTURL)
    private final String logoutUrl;

    @JsonCreator
    public ClusterLogoutWithLogoutUrl(@JsonProperty(FIELD_NAME_LOGOUTURL) String logoutUrl){
        // A null URL throws a NullPointerException. This holds whether the handler builds the
        // object or JSON without the field creates it.
        this.logoutUrl = Preconditions.checkNotNull(logoutUrl);
    }
}
