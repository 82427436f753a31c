package org.apache.flink.streaming.api.operators.dynamicconfig.util;

import java.io.IOException;
import java.util.Map;

import org.apache.flink.annotation.Internal;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.common.typeutils.base.MapSerializer;
import org.apache.flink.api.common.typeutils.base.StringSerializer;
import org.apache.flink.core.memory.DataInputView;
import org.apache.flink.core.memory.DataOutputView;
import org.apache.flink.runtime.operators.coordination.CoordinationRequest;

/** A coordination request carrying a configuration map to be applied. */
@Internal
public class ConfigUpdateCoordinationRequest implements CoordinationRequest {

    /**
     * Only the map is written by serialize and read by the DataInputView constructor; no version
     * or type tag precedes it.
     */
    private static final long serialVersionUID = 1L;

    // singleton
    private static final TypeSerializer<Map<String, String>> configSerializer =
            new MapSerializer<>(StringSerializer.INSTANCE, StringSerializer.INSTANCE);

    private final Map<String, String> config;

    /**
     * The map is kept as given, so later changes by the caller show through getConfig and
     * serialize.
     */
    public ConfigUpdateCoordinationRequest(Map<String, String> config) {
        this.config = config;
    }

    /**
     * Reads the format written by serialize, so both must use the same map serializer.
     */
    public ConfigUpdateCoordinationRequest(DataInputView inView) throws IOException {
        this.config = configSerializer.deserialize(inView);
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void serialize(DataOutputView outView) throws IOException {
        configSerializer.serialize(config, outView);
    }
}
