package org.apache.flink.connector.hbase.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Describes the row key of an HBase table: its parts in key order and, for a composite key, an
 * optional delimiter written between the parts. Without a delimiter, parts of a declared length
 * take exactly that many bytes, and a variable-length part is written after its 4-byte length.
 */
public class RowKeyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<RowKeyPart> allKeys;
    @Nullable private final byte[] rowKeyDelimiter;

    public RowKeyInfo(List<RowKeyPart> parts, @Nullable byte[] rowKeyDelimiter) {
        this.allKeys = Collections.unmodifiableList(new ArrayList<>(parts));
        this.rowKeyDelimiter = rowKeyDelimiter;
        int delimiterLength = rowKeyDelimiter == null ? 0 : rowKeyDelimiter.length;
        int offset = 0;
        for (int i = 0; i < allKeys.size(); i++) {
            RowKeyPart part = allKeys.get(i);
            part.rowKeyIndex = i;
            part.offset = offset;
            offset = offset < 0 || !part.isLengthSet() ? -1 : offset + part.getLength() + delimiterLength;
        }
    }

    /** All parts of the key in key order, dropped ones included. */
    public List<RowKeyPart> getAllKeys() {
        return allKeys;
    }

    /** The parts that are read, in key order. */
    public List<RowKeyPart> getKeys() {
        return allKeys.stream().filter(part -> !part.isDropped()).collect(Collectors.toList());
    }

    @Nullable
    public RowKeyPart findByName(String name) {
        return allKeys.stream().filter(part -> part.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    public byte[] getRowKeyDelimiter() {
        return rowKeyDelimiter;
    }

    public boolean rowKeyIsSet() {
        return !allKeys.isEmpty();
    }

    public boolean isCompositeKey() {
        return allKeys.size() > 1;
    }

    public boolean areKeysProjected() {
        return allKeys.stream().anyMatch(RowKeyPart::isDropped);
    }

    /** True when every part has a declared length. */
    public boolean hasFixedLength() {
        return allKeys.stream().allMatch(RowKeyPart::isLengthSet);
    }

    /** The byte length of the leading parts of declared length, delimiters between them included. */
    public int getFixedPartLength() {
        int length = 0;
        for (RowKeyPart part : allKeys) {
            if (!part.isLengthSet()) {
                break;
            }
            length = part.getOffset() + part.getLength();
        }
        return length;
    }

    public int getNumVarLenKeys() {
        return (int) allKeys.stream().filter(part -> !part.isLengthSet()).count();
    }

    @Nullable
    public RowKeyPart getFirstVarLenKeyPart() {
        return allKeys.stream().filter(part -> !part.isLengthSet()).findFirst().orElse(null);
    }
}
