package org.apache.flink.streaming.api.operators.dynamicconfig.util;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.flink.annotation.Internal;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.common.typeutils.base.MapSerializer;
import org.apache.flink.api.common.typeutils.base.StringSerializer;
import org.apache.flink.core.memory.DataInputView;
import org.apache.flink.core.memory.DataOutputView;
import org.apache.flink.runtime.operators.coordination.CoordinationResponse;

/** A coordination response carrying a configuration map and the status of the update. */
@Internal
public class ConfigUpdateCoordinationResponse implements CoordinationResponse {

    /**
     * Shared instances with an empty map; every call to operatorUnavailable or updateError returns
     * the same object.
     */
    private static final ConfigUpdateCoordinationResponse OPERATOR_UNAVAILABLE_RESPONSE =
            new ConfigUpdateCoordinationResponse(Collections.emptyMap(), Status.OPERATOR_UNAVAILABLE);

    private static final ConfigUpdateCoordinationResponse OPERATOR_UPDATE_ERROR =
            new ConfigUpdateCoordinationResponse(Collections.emptyMap(), Status.UPDATE_ERROR);

    private static final long serialVersionUID = 1L;

    // singleton
    private static final TypeSerializer<Map<String, String>> configSerializer =
            new MapSerializer<>(StringSerializer.INSTANCE, StringSerializer.INSTANCE);

    private final Map<String, String> config;
    private final Status status;

    private ConfigUpdateCoordinationResponse(Map<String, String> configs, Status status) {
        this.config = configs;
        this.status = status;
    }

    /**
     * The status is not part of the serialized bytes and must be supplied by the caller.
     */
    private ConfigUpdateCoordinationResponse(DataInputView inView, Status status) throws IOException {
        this.config = configSerializer.deserialize(inView);
        this.status = status;
    }

    public static ConfigUpdateCoordinationResponse successful(Map<String, String> configs) {
        return new ConfigUpdateCoordinationResponse(configs, Status.SUCCESS);
    }

    public static ConfigUpdateCoordinationResponse operatorUnavailable() {
        return OPERATOR_UNAVAILABLE_RESPONSE;
    }

    public static ConfigUpdateCoordinationResponse updateError() {
        return OPERATOR_UPDATE_ERROR;
    }

    /**
     * Always yields SUCCESS whatever status the sender held, since serialize writes only the map.
     */
    public static ConfigUpdateCoordinationResponse successfulFromDataInputView(DataInputView inputView) throws IOException {
        return new ConfigUpdateCoordinationResponse(inputView, Status.SUCCESS);
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Writes the map alone; the status is left out, so an unavailable or error response goes out
     * as an empty map.
     */
    public void serialize(DataOutputView outView) throws IOException {
        configSerializer.serialize(config, outView);
    }

    /** Represents the status of the coordination request. */
    @Internal
    public enum Status {
        SUCCESS,
        OPERATOR_UNAVAILABLE,
        UPDATE_ERROR
    }
}
