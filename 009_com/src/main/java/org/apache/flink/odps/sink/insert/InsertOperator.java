/*
 * Builds an insert sink operator by handing the base write operator an InsertFunction configured
 * from the factory builder's settings, with the table identifier assembled from the builder's
 * project, schema and table names.
 */
package org.apache.flink.odps.sink.insert;

import org.apache.flink.odps.sink.common.AbstractWriteOperator;
import org.apache.flink.odps.sink.common.OdpsWriteOperatorFactory;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.table.data.RowData;

/**
 * Sink operator to write data to ODPS table with insert statement.
 */
public class InsertOperator extends AbstractWriteOperator<RowData> {

	public InsertOperator(OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder builder) {
		// The builder's getters are read once here, when the operator is constructed, and their
		// results become the function's configuration; the group-partition flag later decides
		// whether tasks create write sessions themselves or request them from the coordinator.
		super(new InsertFunction(
				builder.getConf(),
				builder.getOdpsConf(),
				TableIdentifier.of(builder.getProjectName(), builder.getSchemaName(), builder.getTableName()),
				builder.getPartition(),
				builder.getDataSchema(),
				builder.isDynamicPartition(),
				builder.isGroupPartition(),
				builder.isSupportPartitionGrouping(),
				builder.getWriteOptions(),
				builder.getPartitionAssigner(),
				builder.getWriteOperationType(),
				builder.getRowType()));
	}
}
