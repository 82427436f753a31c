/*
 * Turns each value routed to a partition into an ODPS record and hands it to a subclass. The
 * parent sink calls doWrite with the partition spec; doWrite builds an empty record over every
 * column of the inherited tableSchema, lets the converter fill it from the value, and passes it to
 * invoke, which each subclass implements to write into that partition's resources.
 */
package org.apache.flink.odps.sink.datastream;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.common.DefaultOdpsRecordConverter;
import org.apache.flink.odps.sink.common.OdpsRecordConverter;
import org.apache.flink.odps.sink.partition.PartitionAssigner;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;

/** A dynamic-partition sink that writes each value as an ODPS record of the table's data columns. */
public abstract class DynamicPartitionRecordSink<T> extends DynamicPartitionSink<T> {

    /**
     * Used by every doWrite call; never null once constructed.
     */
    protected final OdpsRecordConverter<T> converter;

    protected DynamicPartitionRecordSink(
            Configuration config,
            OdpsConf odpsConf,
            TableIdentifier identifier,
            PartitionAssigner<T> partitionAssigner,
            OdpsRecordConverter<T> converter,
            SinkInterceptor interceptor) {
        super(config, odpsConf, identifier, partitionAssigner, interceptor);
        // A null converter falls back to the default one, so doWrite can call convert without a
        // check.
        this.converter = converter == null ? new DefaultOdpsRecordConverter<>() : converter;
    }

    /** Writes the record into the partition's resources. */
    public abstract void invoke(String partitionSpec, Record record) throws Exception;

    @Override
    protected void doWrite(String partitionSpec, T value) throws Exception {
        // A new record is built for each value, so a record that invoke keeps is not filled again
        // by the next call.
        ArrayRecord record = new ArrayRecord(tableSchema.getColumns().toArray(new Column[0]));
        converter.convert(value, record);
        invoke(partitionSpec, record);
    }
}
