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
     * Reads the map; the status, which serialize writes ahead of it, is read by the caller.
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
     * Yields the status the sender held, so an unavailable or error answer is not read as SUCCESS.
     */
    public static ConfigUpdateCoordinationResponse successfulFromDataInputView(DataInputView inputView) throws IOException {
        return new ConfigUpdateCoordinationResponse(inputView, Status.valueOf(inputView.readUTF()));
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Writes the status and then the map.
     */
    public void serialize(DataOutputView outView) throws IOException {
        outView.writeUTF(status.name());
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
