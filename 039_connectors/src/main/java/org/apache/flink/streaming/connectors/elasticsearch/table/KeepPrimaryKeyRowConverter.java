/*
 * Serializes a row after replacing every non-primary-key field with null, so only key values
 * remain. The constructor flags key positions by matching column names, records each column's
 * logical type, and builds an encoder from the given format over a row type in which every column
 * is nullable. open must run before convert so that encoder is initialized; convert then copies
 * the key fields into a fresh row and encodes it.
 */
package org.apache.flink.streaming.connectors.elasticsearch.table;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.flink.api.common.serialization.SerializationSchema;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.format.EncodingFormat;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.LogicalType;

public class KeepPrimaryKeyRowConverter implements Serializable {

	private final boolean[] isPk;
	private final LogicalType[] fieldTypes;
	private final SerializationSchema<RowData> nullableSchema;

	public KeepPrimaryKeyRowConverter(
		TableSchema schema,
		EncodingFormat<SerializationSchema<RowData>> format,
		DynamicTableSink.Context context) {

		String[] fieldNames = schema.getFieldNames();
		this.isPk = new boolean[fieldNames.length];
		// Without a declared primary key the name set stays empty, so no flag is set and convert
		// yields a row of all nulls.
		String[] pks = schema.getPrimaryKey()
			.map(key -> key.getColumns().toArray(new String[0]))
			.orElse(null);
		HashSet<String> pkNames;
		if (pks != null) {
			pkNames = new HashSet<>(Arrays.asList(pks));
		} else {
			pkNames = new HashSet<>();
		}
		this.fieldTypes = Arrays.stream(schema.getFieldDataTypes())
			.map(DataType::getLogicalType)
			.toArray(LogicalType[]::new);

		for (int i = 0; i < fieldNames.length; i++) {
			if (pkNames.contains(fieldNames[i])) {
				this.isPk[i] = true;
			}
		}

		this.nullableSchema = createNullableFormat(schema, format, context);
	}

	public void open(SerializationSchema.InitializationContext context) throws Exception {
		this.nullableSchema.open(context);
	}

	/**
	 * The row's arity indexes isPk and fieldTypes, which are sized by the schema's field count, so
	 * the row must not have more fields than the schema. For a schema (id as key, name, age), the
	 * row (1, 'a', 5) is encoded as (1, null, null).
	 */
	public byte[] convert(RowData row) {
		GenericRowData newRow = new GenericRowData(row.getArity());
		for (int i = 0; i < row.getArity(); i++) {
			if (isPk[i]) {
				newRow.setField(i, safeGet(row, i, fieldTypes[i]));
			} else {
				newRow.setField(i, null);
			}
		}
		return this.nullableSchema.serialize(newRow);
	}

	/**
	 * Returns null for a null row or a null field; otherwise it builds a getter for the field's
	 * type on each call and reads the value through it.
	 */
	protected Object safeGet(RowData inRow, int ordinal, LogicalType type) {
		if (inRow == null || inRow.isNullAt(ordinal)) {
			return null;
		} else {
			final RowData.FieldGetter fieldGetter =
				RowData.createFieldGetter(type, ordinal);
			return fieldGetter.getFieldOrNull(inRow);
		}
	}

	private SerializationSchema<RowData> createNullableFormat(
		TableSchema schema,
		EncodingFormat<SerializationSchema<RowData>> format,
		DynamicTableSink.Context context) {
		final int fieldCount = schema.getFieldCount();
		final DataType[] fieldDataTypes = schema.getFieldDataTypes();
		final String[] fieldNames = schema.getFieldNames();
		final DataTypes.Field[] fields = new DataTypes.Field[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			// Widening each type to nullable lets the encoder's row type hold null even in columns
			// declared NOT NULL, which convert blanks.
			DataType nullableType = fieldDataTypes[i].nullable();
			fields[i] = DataTypes.FIELD(fieldNames[i], nullableType);
		}
		DataType nullableRowType = DataTypes.ROW(fields);
		return format.createRuntimeEncoder(context, nullableRowType);
	}
}
