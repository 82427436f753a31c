/*
 * Builds the insert write operator of each task, and the provider of their coordinator, from one
 * serializable builder that both carry. createStreamOperator sets the operator up and then gives
 * it the coordinator gateway, the operator's id and a mailbox executor; open needs these to hand
 * them to the write function. The same operator id reaches getCoordinatorProvider, which links the
 * tasks' requests to the coordinator the provider makes.
 */
package org.apache.flink.odps.sink.common;

import java.io.Serializable;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.insert.InsertOperator;
import org.apache.flink.odps.sink.partition.PartitionAssigner;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.runtime.jobgraph.OperatorID;
import org.apache.flink.runtime.operators.coordination.OperatorCoordinator;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataSchema;
import org.apache.flink.streaming.api.operators.AbstractStreamOperatorFactory;
import org.apache.flink.streaming.api.operators.CoordinatedOperatorFactory;
import org.apache.flink.streaming.api.operators.OneInputStreamOperatorFactory;
import org.apache.flink.streaming.api.operators.StreamOperator;
import org.apache.flink.streaming.api.operators.StreamOperatorParameters;
import org.apache.flink.streaming.runtime.tasks.mailbox.TaskMailbox;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.logical.RowType;

/** Makes the write operators of the SQL sink's insert and their write coordinator ({@link OdpsWriteCoordinator}). */
public class OdpsWriteOperatorFactory extends AbstractStreamOperatorFactory<Object>
        implements CoordinatedOperatorFactory<Object>, OneInputStreamOperatorFactory<RowData, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every operator and by the coordinator provider; it is serialized with the factory,
     * so every value it holds must be serializable.
     */
    private final OdpsWriteOperatorFactoryBuilder builder;

    private OdpsWriteOperatorFactory(OdpsWriteOperatorFactoryBuilder builder) {
        this.builder = builder;
    }

    public static OdpsWriteOperatorFactoryBuilder builder() {
        return new OdpsWriteOperatorFactoryBuilder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends StreamOperator<Object>> T createStreamOperator(StreamOperatorParameters<Object> parameters) {
        // One operator per task, each built from the same builder and so writing the same table
        // with the same options.
        InsertOperator operator = new InsertOperator(builder);
        // The id the coordinator provider receives as well; requests sent under it go to that
        // operator's coordinator.
        OperatorID id = parameters.getStreamConfig().getOperatorID();
        operator.setProcessingTimeService(parameters.getProcessingTimeService());
        // The factory, not Flink, makes the operator here, so it must give it the task, the stream
        // config and the output itself.
        operator.setup(parameters.getContainingTask(), parameters.getStreamConfig(), parameters.getOutput());
        // The write function waits for the coordinator's answers by yielding to the task's mails,
        // which bring them: an executor of the lowest priority runs all mails.
        operator.setCoordinatorGateway(
                parameters.getContainingTask().getEnvironment().getOperatorCoordinatorEventGateway(), id,
                parameters.getContainingTask().getMailboxExecutorFactory().createExecutor(TaskMailbox.MIN_PRIORITY));
        // Unchecked: the caller's type parameter is taken to be met by an InsertOperator.
        return (T) operator;
    }

    @Override
    public Class<? extends StreamOperator> getStreamOperatorClass(ClassLoader classLoader) {
        // Must name the class that createStreamOperator makes.
        return InsertOperator.class;
    }

    @Override
    public OperatorCoordinator.Provider getCoordinatorProvider(String operatorName, OperatorID operatorID) {
        // The provider keeps only the id and the builder; the coordinator itself is made later,
        // when create is called with a context.
        return new OdpsWriteCoordinator.Provider(operatorID, builder);
    }

    /** What the write operators and their coordinator need to know. */
    public static class OdpsWriteOperatorFactoryBuilder implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Flink configuration handed through to the write operators; the coordinator does not read
         * it.
         */
        private Configuration conf;
        private OdpsConf odpsConf;
        private String projectName;
        private String schemaName;
        private String tableName;
        /**
         * The static partition spec, or "" if none; it matters only while dynamicPartition is
         * false.
         */
        private String partition;
        private DataSchema dataSchema;
        private boolean dynamicPartition;
        /**
         * Grouping flags that are only stored and read back here; the coordinator does not use
         * them.
         */
        private boolean groupPartition;
        private boolean supportPartitionGrouping;
        /**
         * Holds the dynamic partition limit that the coordinator checks before it opens each new
         * session.
         */
        private OdpsWriteOptions writeOptions;
        private PartitionAssigner<RowData> partitionAssigner;
        private WriteOperationType writeOperationType;
        private RowType rowType;

        public OdpsWriteOperatorFactoryBuilder conf(Configuration conf) {
            this.conf = conf;
            return this;
        }

        public OdpsWriteOperatorFactoryBuilder odpsConf(OdpsConf odpsConf) {
            this.odpsConf = odpsConf;
            return this;
        }

        /**
         * The coordinator builds its table identifier from these three names, in this order.
         */
        public OdpsWriteOperatorFactoryBuilder table(String projectName, String schemaName, String tableName) {
            this.projectName = projectName;
            this.schemaName = schemaName;
            this.tableName = tableName;
            return this;
        }

        /** The static partition ("" if none) with {@code dynamic} false; else the partitions come from the assigner. */
        public OdpsWriteOperatorFactoryBuilder partition(
                String partition, boolean dynamic, PartitionAssigner<RowData> partitionAssigner) {
            // The assigner gives the partition of each row when dynamic is true; the spec is kept
            // either way.
            this.partition = partition;
            this.dynamicPartition = dynamic;
            this.partitionAssigner = partitionAssigner;
            return this;
        }

        public OdpsWriteOperatorFactoryBuilder dataSchema(DataSchema dataSchema) {
            this.dataSchema = dataSchema;
            return this;
        }

        /**
         * Both flags are set together; neither one is checked against the other here.
         */
        public OdpsWriteOperatorFactoryBuilder grouping(boolean groupPartition, boolean supportPartitionGrouping) {
            this.groupPartition = groupPartition;
            this.supportPartitionGrouping = supportPartitionGrouping;
            return this;
        }

        public OdpsWriteOperatorFactoryBuilder writeOptions(OdpsWriteOptions writeOptions) {
            this.writeOptions = writeOptions;
            return this;
        }

        public OdpsWriteOperatorFactoryBuilder writeOperationType(WriteOperationType writeOperationType) {
            this.writeOperationType = writeOperationType;
            return this;
        }

        public OdpsWriteOperatorFactoryBuilder rowType(RowType rowType) {
            this.rowType = rowType;
            return this;
        }

        /**
         * build checks nothing. Any setting that was not given stays null, or false for the flags,
         * until a getter returns it.
         */
        public OdpsWriteOperatorFactory build() {
            return new OdpsWriteOperatorFactory(this);
        }

        public Configuration getConf() {
            return conf;
        }

        /**
         * The coordinator opens its ODPS client and write environment from this configuration in
         * start.
         */
        public OdpsConf getOdpsConf() {
            return odpsConf;
        }

        /**
         * The first part of the coordinator's table identifier; the schema and table names follow.
         */
        public String getProjectName() {
            return projectName;
        }

        public String getSchemaName() {
            return schemaName;
        }

        public String getTableName() {
            return tableName;
        }

        public String getPartition() {
            return partition;
        }

        public DataSchema getDataSchema() {
            return dataSchema;
        }

        public boolean isDynamicPartition() {
            return dynamicPartition;
        }

        public boolean isGroupPartition() {
            return groupPartition;
        }

        public boolean isSupportPartitionGrouping() {
            return supportPartitionGrouping;
        }

        /**
         * The coordinator reads the dynamic partition limit from these options each time a
         * partition needs a new session.
         */
        public OdpsWriteOptions getWriteOptions() {
            return writeOptions;
        }

        public PartitionAssigner<RowData> getPartitionAssigner() {
            return partitionAssigner;
        }

        public WriteOperationType getWriteOperationType() {
            return writeOperationType;
        }

        public RowType getRowType() {
            return rowType;
        }
    }
}
