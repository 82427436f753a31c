package org.apache.flink.table.connector;

import java.io.Serializable;
import java.util.Map;

/** The options of a table as stored with a job, for migration on upgrade. */
public class OptionSnapshot implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> options;

    public OptionSnapshot(Map<String, String> options) {
        this.options = options;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
