/*
 * Wraps ODPS type descriptors in serializable objects that hold only plain data: an enum, lengths,
 * precision and scale, field names and child wrappers. The same type can then be rebuilt as an
 * ODPS TypeInfo, checked against a Flink LogicalType, and given a rough in-memory size.
 * fromTypeInfo walks an ODPS TypeInfo recursively and picks one wrapper per OdpsType. Composite
 * wrappers hold child wrappers, so toTypeInfo, checkLogicalTypeMatch and getEstimateSize all
 * recurse through the same tree. CachedOdpsTypeInfo keeps the rebuilt TypeInfo in a transient
 * field, so it is left out of serialization and recreated on first use afterwards.
 */
package com.alibaba.ververica.connectors.odps.type;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.shaded.odps.com.aliyun.odps.OdpsType;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfoFactory;
import org.apache.flink.table.types.logical.ArrayType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.LogicalTypeRoot;
import org.apache.flink.table.types.logical.MapType;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.Preconditions;

/**
 * Serializable version of ODPS TypeInfo.
 *
 * @param <T> ODPS TypeInfo class
 */
public interface SerializableOdpsTypeInfo<T extends TypeInfo> extends Serializable {

	/**
	 * Build Serializable ODPS TypeInfo from ODPS TypeInfo.
	 */
	static SerializableOdpsTypeInfo<?> fromTypeInfo(TypeInfo typeInfo) {
		// Each case casts to the ODPS subclass matching the reported OdpsType, and any type not
		// listed throws a RuntimeException naming it.
		switch (typeInfo.getOdpsType()) {
			case VOID:
			case BOOLEAN:
			case TINYINT:
			case SMALLINT:
			case INT:
			case BIGINT:
			case FLOAT:
			case DOUBLE:
			case BINARY:
			case STRING:
			case DATE:
			case DATETIME:
			case TIMESTAMP:
			case INTERVAL_DAY_TIME:
			case INTERVAL_YEAR_MONTH:
			case JSON:
			case UNKNOWN:
				// VOID and UNKNOWN are wrapped here without error, but toLogicalTypeRoot and
				// getEstimateSize reach their default branch and throw for them.
				return new PrimitiveTypeInfo(typeInfo.getOdpsType());
			case CHAR:
				// Only the declared length is kept, and getTypeInfo passes it back to the factory.
				return new CharTypeInfo(
						((org.apache.flink.shaded.odps.com.aliyun.odps.type.CharTypeInfo) typeInfo).getLength());
			case VARCHAR:
				return new VarcharTypeInfo(
						((org.apache.flink.shaded.odps.com.aliyun.odps.type.VarcharTypeInfo) typeInfo).getLength());
			case DECIMAL:
				org.apache.flink.shaded.odps.com.aliyun.odps.type.DecimalTypeInfo decimalTypeInfo =
						(org.apache.flink.shaded.odps.com.aliyun.odps.type.DecimalTypeInfo) typeInfo;
				return new DecimalTypeInfo(decimalTypeInfo.getPrecision(), decimalTypeInfo.getScale());
			// The element type is converted first by the same method, so nested arrays become
			// nested ArrayTypeInfo wrappers.
			case ARRAY:
				return new ArrayTypeInfo(fromTypeInfo(
						((org.apache.flink.shaded.odps.com.aliyun.odps.type.ArrayTypeInfo) typeInfo).getElementTypeInfo()));
			case STRUCT:
				org.apache.flink.shaded.odps.com.aliyun.odps.type.StructTypeInfo structTypeInfo =
						(org.apache.flink.shaded.odps.com.aliyun.odps.type.StructTypeInfo) typeInfo;
				// Field names are passed through unchanged, and field types are converted in the
				// same order, so index i of both lists describes the same field.
				return new StructTypeInfo(
						structTypeInfo.getFieldNames(),
						structTypeInfo
								.getFieldTypeInfos()
								.stream()
								.map(SerializableOdpsTypeInfo::fromTypeInfo)
								.collect(Collectors.toList())
				);
			case MAP:
				org.apache.flink.shaded.odps.com.aliyun.odps.type.MapTypeInfo mapTypeInfo =
						(org.apache.flink.shaded.odps.com.aliyun.odps.type.MapTypeInfo) typeInfo;
				return new MapTypeInfo(
						fromTypeInfo(mapTypeInfo.getKeyTypeInfo()),
						fromTypeInfo(mapTypeInfo.getValueTypeInfo())
				);
			// TIMESTAMP_NTZ is wrapped the same way as the primitives listed above.
			case TIMESTAMP_NTZ:
				return new PrimitiveTypeInfo(typeInfo.getOdpsType());
			default:
				throw new RuntimeException("Unsupported ODPS type " + typeInfo.getTypeName());
		}
	}

	/**
	 * To {@link TypeInfo}.
	 */
	T toTypeInfo();

	/**
	 * Check if {@link LogicalType} matches this type.
	 */
	boolean checkLogicalTypeMatch(LogicalType logicalType);

	/**
	 * Estimate the type size in memory.
	 */
	long getEstimateSize();

	/**
	 * Cached {@link SerializableOdpsTypeInfo}.
	 *
	 * @param <T> ODPS TypeInfo class
	 */
	abstract class CachedOdpsTypeInfo<T extends TypeInfo> implements SerializableOdpsTypeInfo<T> {

		/**
		 * Null after construction and after deserialization because it is transient, and filled on
		 * the first toTypeInfo call.
		 */
		protected transient T typeInfo;

		@Override
		public T toTypeInfo() {
			// Builds the ODPS TypeInfo once and returns the stored instance on later calls, until
			// the wrapper is serialized again.
			if (typeInfo == null) {
				typeInfo = getTypeInfo();
			}
			return typeInfo;
		}

		@Override
		public String toString() {
			// Goes through toTypeInfo, so calling toString fills the cache as a side effect.
			return this.toTypeInfo().getTypeName();
		}

		/**
		 * Builds a new ODPS TypeInfo from the subclass's own fields, and composite subclasses
		 * reach their children through the children's cached toTypeInfo.
		 */
		abstract T getTypeInfo();
	}

	/**
	 * Serializable {@link PrimitiveTypeInfo}.
	 */
	class PrimitiveTypeInfo
			extends CachedOdpsTypeInfo<org.apache.flink.shaded.odps.com.aliyun.odps.type.PrimitiveTypeInfo> {

		private final OdpsType odpsType;

		public PrimitiveTypeInfo(OdpsType odpsType) {
			this.odpsType = odpsType;
		}

		@Override
		public org.apache.flink.shaded.odps.com.aliyun.odps.type.PrimitiveTypeInfo getTypeInfo() {
			return TypeInfoFactory.getPrimitiveTypeInfo(odpsType);
		}

		@Override
		public boolean checkLogicalTypeMatch(LogicalType logicalType) {
			// Only type roots are compared, so ODPS INT matches any Flink INTEGER, and both STRING
			// and JSON match VARCHAR of any length.
			return toLogicalTypeRoot() == logicalType.getTypeRoot();
		}

		@Override
		public long getEstimateSize() {
			// different types will allocate different byte size
			switch (odpsType) {
				case BOOLEAN:
				case TINYINT:
					return 1L;
				case SMALLINT:
					return 2L;
				case INT:
				case FLOAT:
				case DATE:
				case INTERVAL_YEAR_MONTH:
					return 4L;
				case BIGINT:
				case DOUBLE:
				case INTERVAL_DAY_TIME:
					return 8L;
				case BINARY:
					// The sizes are fixed guesses per type and do not depend on value length, so a
					// long STRING still counts as 12.
					return 16L;
				case STRING:
				case DATETIME:
				case TIMESTAMP:
				case JSON:
				case TIMESTAMP_NTZ:
					return 12L;
				// From fromTypeInfo, only VOID and UNKNOWN can reach this branch.
				default:
					throw new UnsupportedOperationException("Unsupported ODPS primitive type " +
							odpsType.name());
			}
		}

		/**
		 * Used by checkLogicalTypeMatch, and throws for VOID and UNKNOWN just as getEstimateSize
		 * does.
		 */
		public LogicalTypeRoot toLogicalTypeRoot() {
			switch (odpsType) {
				case BOOLEAN:
					return LogicalTypeRoot.BOOLEAN;
				case TINYINT:
					return LogicalTypeRoot.TINYINT;
				case SMALLINT:
					return LogicalTypeRoot.SMALLINT;
				case INT:
					return LogicalTypeRoot.INTEGER;
				case BIGINT:
					return LogicalTypeRoot.BIGINT;
				case FLOAT:
					return LogicalTypeRoot.FLOAT;
				case DOUBLE:
					return LogicalTypeRoot.DOUBLE;
				// BINARY maps to VARBINARY, so a Flink fixed-length BINARY column does not match.
				case BINARY:
					return LogicalTypeRoot.VARBINARY;
				case STRING:
				case JSON:
					return LogicalTypeRoot.VARCHAR;
				case DATE:
					return LogicalTypeRoot.DATE;
				// All three ODPS time-stamp kinds map to the same Flink root, and precision is not
				// considered.
				case DATETIME:
				case TIMESTAMP:
				case TIMESTAMP_NTZ:
					return LogicalTypeRoot.TIMESTAMP_WITHOUT_TIME_ZONE;
				case INTERVAL_DAY_TIME:
					return LogicalTypeRoot.INTERVAL_DAY_TIME;
				case INTERVAL_YEAR_MONTH:
					return LogicalTypeRoot.INTERVAL_YEAR_MONTH;
				default:
					throw new UnsupportedOperationException("Unsupported ODPS primitive type " +
							odpsType.name());
			}
		}

	}

	/**
	 * Serializable {@link CharTypeInfo}.
	 */
	class CharTypeInfo extends CachedOdpsTypeInfo<org.apache.flink.shaded.odps.com.aliyun.odps.type.CharTypeInfo> {

		private final int length;

		public CharTypeInfo(int length) {
			this.length = length;
		}

		@Override
		public org.apache.flink.shaded.odps.com.aliyun.odps.type.CharTypeInfo getTypeInfo() {
			return TypeInfoFactory.getCharTypeInfo(length);
		}

		@Override
		public boolean checkLogicalTypeMatch(LogicalType logicalType) {
			// The length is ignored, so ODPS CHAR(5) matches Flink CHAR(10).
			return logicalType.getTypeRoot() == LogicalTypeRoot.CHAR;
		}

		@Override
		public long getEstimateSize() {
			// A flat estimate of 1, whatever the declared length.
			return 1L;
		}

		public int getLength() {
			return length;
		}
	}

	/**
	 * Serializable {@link VarcharTypeInfo}.
	 */
	class VarcharTypeInfo
			extends CachedOdpsTypeInfo<org.apache.flink.shaded.odps.com.aliyun.odps.type.VarcharTypeInfo> {

		private final int length;

		public VarcharTypeInfo(int length) {
			this.length = length;
		}

		@Override
		public org.apache.flink.shaded.odps.com.aliyun.odps.type.VarcharTypeInfo getTypeInfo() {
			return TypeInfoFactory.getVarcharTypeInfo(length);
		}

		@Override
		public boolean checkLogicalTypeMatch(LogicalType logicalType) {
			// The length is not compared, so a Flink STRING column, whose root is VARCHAR, also
			// matches.
			return logicalType.getTypeRoot() == LogicalTypeRoot.VARCHAR;
		}

		@Override
		public long getEstimateSize() {
			return 12L;
		}

		public int getLength() {
			return length;
		}
	}

	/**
	 * Serializable {@link DecimalTypeInfo}.
	 */
	class DecimalTypeInfo
			extends CachedOdpsTypeInfo<org.apache.flink.shaded.odps.com.aliyun.odps.type.DecimalTypeInfo> {

		private final int precision;
		private final int scale;

		public DecimalTypeInfo(int precision, int scale) {
			this.precision = precision;
			this.scale = scale;
		}

		@Override
		public org.apache.flink.shaded.odps.com.aliyun.odps.type.DecimalTypeInfo getTypeInfo() {
			return TypeInfoFactory.getDecimalTypeInfo(precision, scale);
		}

		@Override
		public boolean checkLogicalTypeMatch(LogicalType logicalType) {
			// Precision and scale are not compared; any Flink DECIMAL matches.
			return logicalType.getTypeRoot() == LogicalTypeRoot.DECIMAL;
		}

		@Override
		public long getEstimateSize() {
			return 12L;
		}
	}

	/**
	 * Serializable {@link ArrayTypeInfo}.
	 */
	class ArrayTypeInfo
			extends CachedOdpsTypeInfo<org.apache.flink.shaded.odps.com.aliyun.odps.type.ArrayTypeInfo> {

		private final SerializableOdpsTypeInfo<?> elementTypeInfo;

		public ArrayTypeInfo(SerializableOdpsTypeInfo<?> elementTypeInfo) {
			this.elementTypeInfo = elementTypeInfo;
		}

		@Override
		public org.apache.flink.shaded.odps.com.aliyun.odps.type.ArrayTypeInfo getTypeInfo() {
			// The element wrapper's cached TypeInfo is reused when it is already built.
			return TypeInfoFactory.getArrayTypeInfo(elementTypeInfo.toTypeInfo());
		}

		@Override
		public boolean checkLogicalTypeMatch(LogicalType logicalType) {
			if (logicalType.getTypeRoot() != LogicalTypeRoot.ARRAY) {
				return false;
			}
			ArrayType arrayType = (ArrayType) logicalType;
			// Matching recurses into the element type, so array<int> matches only a Flink ARRAY
			// whose element root is INTEGER.
			return elementTypeInfo.checkLogicalTypeMatch(arrayType.getElementType());
		}

		@Override
		public long getEstimateSize() {
			// Assumes 16 elements per array, so array<int> gives 4 × 16 = 64, and
			// array<array<int>> gives 64 × 16 = 1024.
			return elementTypeInfo.getEstimateSize() * 16;
		}

		public SerializableOdpsTypeInfo<?> getElementTypeInfo() {
			return elementTypeInfo;
		}
	}

	/**
	 * Serializable {@link StructTypeInfo}.
	 */
	class StructTypeInfo
			extends CachedOdpsTypeInfo<org.apache.flink.shaded.odps.com.aliyun.odps.type.StructTypeInfo> {

		private final int fieldCount;
		private final List<String> names;
		private final List<SerializableOdpsTypeInfo<?>> fields;

		public StructTypeInfo(
				List<String> names,
				List<SerializableOdpsTypeInfo<?>> fields) {
			// Throws IllegalStateException when the name and field lists differ in length.
			Preconditions.checkState(names.size() == fields.size());
			// The count is fixed here, and both lists are kept by reference rather than copied.
			this.fieldCount = names.size();
			this.names = names;
			this.fields = fields;
		}

		@Override
		public org.apache.flink.shaded.odps.com.aliyun.odps.type.StructTypeInfo getTypeInfo() {
			return TypeInfoFactory.getStructTypeInfo(
					names,
					fields
							.stream()
							.map(SerializableOdpsTypeInfo::toTypeInfo)
							.collect(Collectors.toList())
			);
		}

		@Override
		public boolean checkLogicalTypeMatch(LogicalType logicalType) {
			if (logicalType.getTypeRoot() != LogicalTypeRoot.ROW) {
				return false;
			}
			RowType rowType = (RowType) logicalType;
			// Fields are matched by position only, and Flink field names are never compared with
			// names.
			if (rowType.getFieldCount() != fields.size()) {
				return false;
			}
			for (int i = 0; i < rowType.getFieldCount(); ++i) {
				// getChildren returns the row's field types in declaration order, which lines up
				// with fields by index.
				if (!fields.get(i).checkLogicalTypeMatch(rowType.getChildren().get(i))) {
					return false;
				}
			}
			return true;
		}

		@Override
		public long getEstimateSize() {
			// Sums the field estimates, so struct<a:int,b:bigint,c:string> gives 4 + 8 + 12 = 24,
			// and a struct with no fields gives 0.
			return fields
					.stream()
					.map(SerializableOdpsTypeInfo::getEstimateSize)
					.reduce(Long::sum)
					.orElse(0L);
		}

		public int getFieldCount() {
			return fieldCount;
		}

		public List<SerializableOdpsTypeInfo<?>> getFieldTypeInfos() {
			return fields;
		}
	}

	/**
	 * Serializable {@link MapTypeInfo}.
	 */
	class MapTypeInfo
			extends CachedOdpsTypeInfo<org.apache.flink.shaded.odps.com.aliyun.odps.type.MapTypeInfo> {

		private final SerializableOdpsTypeInfo<?> keyTypeInfo;
		private final SerializableOdpsTypeInfo<?> valueTypeInfo;

		public MapTypeInfo(SerializableOdpsTypeInfo<?> keyTypeInfo, SerializableOdpsTypeInfo<?> valueTypeInfo) {
			this.keyTypeInfo = keyTypeInfo;
			this.valueTypeInfo = valueTypeInfo;
		}

		@Override
		public org.apache.flink.shaded.odps.com.aliyun.odps.type.MapTypeInfo getTypeInfo() {
			return TypeInfoFactory.getMapTypeInfo(keyTypeInfo.toTypeInfo(), valueTypeInfo.toTypeInfo());
		}

		@Override
		public boolean checkLogicalTypeMatch(LogicalType logicalType) {
			if (logicalType.getTypeRoot() != LogicalTypeRoot.MAP) {
				return false;
			}
			MapType mapType = (MapType) logicalType;
			// Both the key and the value must match, and the value check is skipped once the key
			// fails.
			return keyTypeInfo.checkLogicalTypeMatch(mapType.getKeyType())
					&& valueTypeInfo.checkLogicalTypeMatch(mapType.getValueType());
		}

		@Override
		public long getEstimateSize() {
			// Assumes 16 entries, so map<string,bigint> gives (12 + 8) × 16 = 320.
			return (keyTypeInfo.getEstimateSize() + valueTypeInfo.getEstimateSize()) * 16L;
		}

		public SerializableOdpsTypeInfo<?> getKeyTypeInfo() {
			return keyTypeInfo;
		}

		public SerializableOdpsTypeInfo<?> getValueTypeInfo() {
			return valueTypeInfo;
		}
	}

}
