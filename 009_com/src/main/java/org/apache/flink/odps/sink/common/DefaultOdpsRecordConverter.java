package org.apache.flink.odps.sink.common;

import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;
import com.alibaba.ververica.connectors.odps.type.OdpsTypeConversion;

import java.lang.reflect.Field;
import java.time.ZoneOffset;

import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.types.Row;

/**
 * The converter of the DataStream sinks when none is given: a {@link Row} fills the columns by
 * field name if it has names, else by position; any other value is a POJO whose fields of the
 * columns' names (in any case) fill them. Values are the Java types Flink uses for the columns'
 * types (Long for BIGINT, String for STRING, LocalDateTime for DATETIME, Instant for TIMESTAMP, ...).
 */
public class DefaultOdpsRecordConverter<T> implements OdpsRecordConverter<T> {

    private static final long serialVersionUID = 1L;

    private transient OdpsDataConverter<?, ?, ?>[] converters;

    @Override
    public void convert(T value, Record record) {
        Column[] columns = record.getColumns();
        if (converters == null) {
            converters = new OdpsDataConverter<?, ?, ?>[columns.length];
            for (int i = 0; i < columns.length; i++) {
                converters[i] = OdpsDataConverter.of(columns[i].getTypeInfo(),
                        OdpsTypeConversion.odpsTypeInfoToLogicalType(columns[i].getTypeInfo()), ZoneOffset.UTC);
            }
        }
        for (int i = 0; i < columns.length; i++) {
            Object field;
            if (value instanceof Row) {
                Row row = (Row) value;
                field = row.getFieldNames(false) == null ? row.getField(i) : row.getField(columns[i].getName());
            } else {
                field = fieldOf(value, columns[i].getName());
            }
            record.set(i, ((OdpsDataConverter<?, Object, ?>) converters[i]).externalToOdps(field));
        }
    }

    private static Object fieldOf(Object pojo, String name) {
        for (Class<?> type = pojo.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        field.setAccessible(true);
                        return field.get(pojo);
                    } catch (ReflectiveOperationException e) {
                        throw new FlinkOdpsException("Can not read field " + name + " of " + pojo.getClass(), e);
                    }
                }
            }
        }
        throw new FlinkOdpsException(pojo.getClass().getName() + " has no field for column " + name);
    }
}
