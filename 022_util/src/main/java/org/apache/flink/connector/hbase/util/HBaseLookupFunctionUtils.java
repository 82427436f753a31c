package org.apache.flink.connector.hbase.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.util.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBaseLookupFunctionUtils {
    private static final Logger LOG = LoggerFactory.getLogger(HBaseLookupFunctionUtils.class);

    /**
     * Returns true only if every lookup value equals the row key value at its part's index,
     * stopping at the first mismatch. Lookup values must be non-null, and an empty array matches
     * any row.
     */
    public static boolean keyPartsMatches(
            final Object[] rowKey,
            final List<RowKeyPart> lookupKeys,
            final Object[] lookupKeysValues) {
        boolean keyMatches = true;
        for (int i = 0; i < lookupKeysValues.length; i++) {
            final RowKeyPart keyPart = lookupKeys.get(i);
            // get expected value
            final Object expectedValue = lookupKeysValues[i];
            // get actual value
            final Object actualValue = rowKey[keyPart.getRowKeyIndex()];
            if (!expectedValue.equals(actualValue)) {
                // record does not match
                keyMatches = false;
                break;
            }
        }
        return keyMatches;
    }

    /**
     * Sets start and stop rows in the Scan to limit its range. Key parts that are not set in
     * lookupKeys span from their minimum to their maximum byte value.
     */
    public static void setScanRange(
            final RowKeyInfo rowKeyInfo,
            final Scan scan,
            final List<RowKeyPart> lookupKeys,
            final Object[] lookupKeysValues,
            final BiFunction<RowKeyPart, Object, byte[]> keyPartSerializer) {

        // Delimited composite keys take the first branch, fixed-length keys the second, and keys
        // with a variable-length part the third.
        if (rowKeyInfo.isCompositeKey() && rowKeyInfo.getRowKeyDelimiter() != null) {
            // special case for composite keys with set delimiter
            // lookupKeysValues here could be both short (prefix) or full composite key

            final List<byte[]> startRows = new ArrayList<>();
            final List<byte[]> stopRows = new ArrayList<>();

            final AtomicBoolean firstRowKeyPart = new AtomicBoolean(true);

            for (final RowKeyPart rowKeyPart : rowKeyInfo.getAllKeys()) {
                // The delimiter goes between every pair of parts, including unset fixed-length
                // ones, so part positions line up with stored keys.
                if (!(firstRowKeyPart.get())) {
                    // add delimiter unless it's the first key
                    startRows.add(rowKeyInfo.getRowKeyDelimiter());
                    stopRows.add(rowKeyInfo.getRowKeyDelimiter());
                } else {
                    firstRowKeyPart.set(false);
                }

                // indexOf depends on RowKeyPart equality; the result indexes lookupKeysValues,
                // which must share the order of lookupKeys.
                int keyPartIndex = lookupKeys.indexOf(rowKeyPart);
                if (keyPartIndex != -1) {
                    // part exists in lookup keys
                    // add key part to both start and stop keys
                    Object keyPartValue = lookupKeysValues[keyPartIndex];
                    byte[] keyPartBytes = keyPartSerializer.apply(rowKeyPart, keyPartValue);
                    byte[] startFieldValue = HBaseSerdeUtils.makeFullKeyPartValue(rowKeyPart, keyPartBytes);
                    startRows.add(startFieldValue);
                    stopRows.add(startFieldValue);
                } else {
                    if (rowKeyPart.isLengthSet()) {
                        // unset part spans from all-zero bytes in the start key to all-0xff bytes in the stop key
                        startRows.add(new byte[rowKeyPart.getLength()]);
                        byte[] stopFieldValue = new byte[rowKeyPart.getLength()];
                        Arrays.fill(stopFieldValue, (byte) 0xff);
                        stopRows.add(stopFieldValue);
                    } else {
                        // variable-length key part: its length is unknown, so the scan takes every
                        // row that starts with the prefix so far, up to the next prefix (exclusive)
                        scan.withStartRow(mergeBytes(startRows), true);
                        scan.withStopRow(HBaseSerdeUtils.increaseByOne(mergeBytes(stopRows)), false);
                        return;
                    }
                }
            }

            scan.withStartRow(mergeBytes(startRows), true);
            scan.withStopRow(mergeBytes(stopRows), true);

        } else if (rowKeyInfo.hasFixedLength()) {
            // fixed-length key: unset parts span the whole byte range
            byte[] startRow = new byte[rowKeyInfo.getFixedPartLength()];
            byte[] stopRow = new byte[rowKeyInfo.getFixedPartLength()];
            Arrays.fill(stopRow, (byte) 0xff);

            // E.g. two 4-byte parts with only the second set to 5 give start 00000000 00000005 and
            // stop ffffffff 00000005.
            for (int i = 0; i < lookupKeysValues.length; i++) {
                final RowKeyPart keyPart = lookupKeys.get(i);
                final Object keyPartValue = lookupKeysValues[i];
                byte[] byteValue = keyPartSerializer.apply(keyPart, keyPartValue);
                // The value is copied at its own length, so it must fit the part; a shorter one
                // leaves the rest at 0x00 in the start row and 0xff in the stop row.
                System.arraycopy(byteValue, 0, startRow, keyPart.getOffset(), byteValue.length);
                System.arraycopy(byteValue, 0, stopRow, keyPart.getOffset(), byteValue.length);
            }
            scan.withStartRow(startRow, true);
            scan.withStopRow(stopRow, true);
        } else {
            RowKeyPart firstVarLenKeyPart = rowKeyInfo.getFirstVarLenKeyPart();
            // first, determine start and stop key prefix from all key parts prior to the first variable-length key
            byte[] startRow = new byte[firstVarLenKeyPart.getOffset()];
            byte[] stopRow = startRow.clone();

            for (int i = 0; i < firstVarLenKeyPart.getRowKeyIndex(); i++) {
                final RowKeyPart keyPart = rowKeyInfo.getAllKeys().get(i);

                byte[] startFieldValue;
                byte[] stopFieldValue;
                int keyPartIndex = lookupKeys.indexOf(keyPart);
                if (keyPartIndex != -1) {
                    // this part is set
                    Object keyPartValue = lookupKeysValues[keyPartIndex];
                    byte[] keyPartBytes = keyPartSerializer.apply(keyPart, keyPartValue);

                    startFieldValue = HBaseSerdeUtils.makeFullKeyPartValue(keyPart, keyPartBytes);
                    stopFieldValue = startFieldValue;
                } else {
                    startFieldValue = new byte[keyPart.getLength()];
                    stopFieldValue = startFieldValue.clone();
                    Arrays.fill(stopFieldValue, (byte) 0xff);
                }

                // Exactly getLength() bytes are copied, so makeFullKeyPartValue must return at
                // least that many.
                System.arraycopy(startFieldValue, 0, startRow, keyPart.getOffset(), keyPart.getLength());
                System.arraycopy(stopFieldValue, 0, stopRow, keyPart.getOffset(), keyPart.getLength());
            }

            // now check whether first variable-length key part is included
            final int keyPartIndex = lookupKeys.indexOf(firstVarLenKeyPart);
            if (keyPartIndex >= 0) {
                byte[] varLenValue = keyPartSerializer.apply(firstVarLenKeyPart, lookupKeysValues[keyPartIndex]);

                byte[] startRowPrefix = startRow;
                byte[] stopRowPrefix = stopRow;

                // append the 4-byte length followed by the variable-length value
                startRow = new byte[startRowPrefix.length + Bytes.SIZEOF_INT + varLenValue.length];
                System.arraycopy(startRowPrefix, 0, startRow, 0, startRowPrefix.length);
                System.arraycopy(Bytes.toBytes(varLenValue.length), 0, startRow, startRowPrefix.length, Bytes.SIZEOF_INT);
                System.arraycopy(varLenValue, 0, startRow, startRowPrefix.length + Bytes.SIZEOF_INT, varLenValue.length);

                stopRow = startRow.clone();
                // The stop row keeps the length and value tail but takes the 0xff-filled prefix,
                // so unset fixed parts still reach their maximum.
                System.arraycopy(stopRowPrefix, 0, stopRow, 0, stopRowPrefix.length);
            }

            // The bound flags below depend on this test: inclusive bounds only for a set last
            // variable-length part, otherwise exclusive bounds around an incremented stop row.
            if ((firstVarLenKeyPart.getRowKeyIndex() == (rowKeyInfo.getAllKeys().size() - 1)) &&
                    lookupKeys.contains(firstVarLenKeyPart)) {
                // the variable-length part is the last key part and is set: the rows are inclusive bounds
                scan.withStartRow(startRow, true);
                scan.withStopRow(stopRow, true);
            } else {
                // otherwise, scan up to the key following the stop prefix
                stopRow = HBaseSerdeUtils.increaseByOne(stopRow);
                scan.withStartRow(startRow, false);
                scan.withStopRow(stopRow, false);
            }
        }
    }

    /**
     * Concatenates in list order; an empty list gives an empty array.
     */
    private static byte[] mergeBytes(final List<byte[]> bytesList) {
        int length = bytesList.stream().mapToInt(bytes -> bytes.length).sum();
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] byteValue : bytesList) {
            System.arraycopy(byteValue, 0, result, offset, byteValue.length);
            offset += byteValue.length;
        }
        return result;
    }

    public static Configuration prepareRuntimeConfiguration(byte[] serializedConfig) {
        // create default configuration from current runtime env (`hbase-site.xml` in classpath) first,
        // and overwrite configuration using serialized configuration from client-side env (`hbase-site.xml` in classpath).
        // user params from client-side have the highest priority
        Configuration runtimeConfig = HBaseConfigurationUtil.deserializeConfiguration(serializedConfig,
                HBaseConfigurationUtil.getHBaseConfiguration());

        // do validation: check key option(s) in final runtime configuration
        if (StringUtils.isNullOrWhitespaceOnly(runtimeConfig.get(HConstants.ZOOKEEPER_QUORUM))) {

            LOG.error("can not connect to HBase without {} configuration", HConstants.ZOOKEEPER_QUORUM);
            throw new IllegalArgumentException("check HBase configuration failed, lost: '" + HConstants.ZOOKEEPER_QUORUM + "'!");
        }

        return runtimeConfig;
    }

    /**
     * Keeps field order, so the values line up index for index with the lookup keys; zero arity
     * gives an empty array.
     */
    public static Object[] getLookupKeyValuesFromRow(GenericRowData keyRow) {
        final Object[] lookupKeysValues = new Object[keyRow.getArity()];
        for (int i = 0; i < keyRow.getArity(); i++) {
            lookupKeysValues[i] = keyRow.getField(i);
        }
        return lookupKeysValues;
    }
}
