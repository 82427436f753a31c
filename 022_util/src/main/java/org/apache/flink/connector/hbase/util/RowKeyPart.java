package org.apache.flink.connector.hbase.util;

import java.io.Serializable;
import java.util.Objects;

import org.apache.flink.table.types.DataType;

/**
 * One part of an HBase row key: a field of the table, with an optional declared byte length. Its
 * position in the key and its byte offset are set by the {@link RowKeyInfo} that holds it.
 */
public class RowKeyPart implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final DataType type;
    private final int schemaIndex;
    private final int length;
    int rowKeyIndex;
    int offset;

    /**
     * @param name the field name
     * @param type the field type
     * @param schemaIndex the position of the field in the table row, or -1 if the part is not
     *     read (dropped by a projection)
     * @param length the declared byte length, or -1 for a variable-length part
     */
    public RowKeyPart(String name, DataType type, int schemaIndex, int length) {
        this.name = name;
        this.type = type;
        this.schemaIndex = schemaIndex;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public DataType getType() {
        return type;
    }

    public int getSchemaIndex() {
        return schemaIndex;
    }

    /** The position of this part in the row key. */
    public int getRowKeyIndex() {
        return rowKeyIndex;
    }

    /** The declared byte length, -1 if none is declared. */
    public int getLength() {
        return length;
    }

    public boolean isLengthSet() {
        return length >= 0;
    }

    /** The byte offset of this part in the row key, -1 if a variable-length part comes before it. */
    public int getOffset() {
        return offset;
    }

    public boolean isDropped() {
        return schemaIndex < 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RowKeyPart that = (RowKeyPart) o;
        return rowKeyIndex == that.rowKeyIndex
                && length == that.length
                && name.equals(that.name)
                && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, length, rowKeyIndex);
    }

    @Override
    public String toString() {
        return name + " " + type + (isLengthSet() ? " (" + length + " bytes)" : "");
    }
}
