package org.apache.flink.table.lineage;

import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.operations.Operation;

/**
 * Adds the lineage of an operation to the given {@link LineageInfo}, or to a new one when it is
 * null, and returns it.
 */
public interface LineageParser {

    /** Table and column lineage of an insert (sink modify) operation. */
    LineageInfo analyzeLineage(
            LineageInfo lineageInfo, Operation operation, TableEnvironment tableEnv)
            throws Exception;

    /** The table that a create table operation defines. */
    LineageInfo analyzeCreateTableOperation(
            LineageInfo lineageInfo, Operation operation, TableEnvironment tableEnv)
            throws Exception;
}
