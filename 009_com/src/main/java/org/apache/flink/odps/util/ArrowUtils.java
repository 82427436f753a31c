package org.apache.flink.odps.util;

import com.alibaba.ververica.connectors.odps.type.OdpsTypeConversion;

import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.Schema;
import org.apache.flink.odps.vectorized.ArrowWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataSchema;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.logical.RowType;

/** Arrow helpers of the write paths (on the SDK's Arrow, {@code org.apache.arrow}). */
public class ArrowUtils {

    /** The allocator the write paths share. */
    public static BufferAllocator getRootAllocator() {
        return org.apache.flink.shaded.odps.com.aliyun.odps.table.utils.ArrowUtils.getDefaultRootAllocator();
    }

    /** The Arrow schema the service takes for these ODPS columns. */
    public static Schema toArrowSchema(List<Column> columns) {
        TableSchema schema = new TableSchema();
        columns.forEach(schema::addColumn);
        return org.apache.flink.shaded.odps.com.aliyun.odps.commons.util.ArrowUtils.tableSchemaToArrowSchema(
                schema, columns);
    }

    /** A writer of Flink rows into the batch: each batch column from the row field of its name. */
    public static ArrowWriter<RowData> createRowDataArrowWriter(VectorSchemaRoot root, RowType rowType) {
        List<Column> columns = new ArrayList<>();
        for (Field field : root.getSchema().getFields()) {
            for (RowType.RowField rowField : rowType.getFields()) {
                if (rowField.getName().equalsIgnoreCase(field.getName())) {
                    columns.add(new Column(field.getName(),
                            OdpsTypeConversion.logicalTypeToOdpsTypeInfo(rowField.getType())));
                }
            }
        }
        return new ArrowWriter<>(root, columns,
                RowDataToOdpsConverters.createRecordConverter(rowType, new DataSchema(columns)));
    }

    private ArrowUtils() {}
}
