package org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration;

import java.io.Serializable;

/**
 * Stand-in: incremental-read options of the ODPS table API, which no public SDK build holds. The
 * connector only passes an instance on (it is always null here), so the class has no members.
 */
public class IncrementalOptions implements Serializable {

    private static final long serialVersionUID = 1L;
}
