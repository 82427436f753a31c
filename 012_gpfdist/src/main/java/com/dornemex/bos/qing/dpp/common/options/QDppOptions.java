package com.dornemex.bos.qing.dpp.common.options;

/**
 * Options of the data-warehouse service. Each value is read from its system property on every
 * call, else the default; an Integer option parses the property.
 */
public enum QDppOptions {
    GPFDIST_BASE_PORT("qing.dpp.gpfdist.base.port", 8000),
    GPFDIST_FILE_FOLDER("qing.dpp.gpfdist.file.folder", "gpfdist"),
    RPC_LOCAL_SERVER_BIND_PORT("qing.dpp.rpc.local.server.bind.port", 9600);

    private final String key;
    private final Object defaultValue;

    QDppOptions(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public Object getValue() {
        String value = System.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        return defaultValue instanceof Integer ? Integer.valueOf(value.trim()) : value;
    }
}
