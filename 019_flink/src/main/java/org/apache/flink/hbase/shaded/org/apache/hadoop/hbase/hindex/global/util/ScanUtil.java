package org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.TableName;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.ClusterConnection;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.Connection;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.ConnectionConfiguration;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.GlobalIndexMetaCache;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.HTable;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.RpcRetryingCallerFactory;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.Scan;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.Table;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.Filter;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.FilterList;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.MultiRowRangeFilter;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.cache.IndexBuildManager;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.cache.IndexMaintainer;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.common.ColumnQualifier;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.common.HIndexSpecification;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.scan.ColumnValueRange;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.scan.CoveredIndexClientScanner;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.scan.GlobalIndexClientScanner;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.scan.IndexObtainer;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.scan.IndexParseResult;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.io.TimeRange;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.ipc.RpcControllerFactory;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.util.Bytes;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.util.Pair;
import org.apache.hadoop.conf.Configuration;
import org.apache.yetus.audience.InterfaceAudience;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@InterfaceAudience.Private
public class ScanUtil {
    private static final Logger LOG = LoggerFactory.getLogger(ScanUtil.class);

    // A single zero byte, used as both start and stop row of a scan that returns nothing.
    private static final byte[] EMPTY_RESULT_BYTE_ARRAY = { 0 };


    // *************************************************************************/
    //                            Compute start and stop key
    // *************************************************************************/


    /**
     * This method is used when calculating the start and stop row key.
     *
     * Each index column is written as: 1 + column value + 0.
     *
     * @param indexSpecification The specification of the index
     * @param rangeBoundLists    The range list of the index tables.
     * @param position           Used to record which configuration to use
     * @param lower              Set lower or upper
     * @param key                The key to be properly set
     * @return                   The actual length of the key
     * @throws IOException       Throws when converting a value to the column's data type fails.
     */
    public static int setKey(HIndexSpecification indexSpecification,
                             List<List<ColumnValueRange>> rangeBoundLists,
                             int[] position,
                             boolean lower,
                             byte[] key) throws IOException {
        if (lower) {
            return setStartKey(indexSpecification, rangeBoundLists, position, key);
        } else {
            return setEndKey(indexSpecification, rangeBoundLists, position, key);
        }
    }

    private static int setStartKey(HIndexSpecification indexSpecification,
                                   List<List<ColumnValueRange>> rangeBoundLists,
                                   int[] position,
                                   byte[] key) throws IOException {
        int offset = 0;
        boolean lastUnbound = false;
        boolean lastInclusive = false;
        for (int i = 0; i < rangeBoundLists.size(); i++) {
            // position[i] chooses one range for column i, so position must have an entry for every
            // column. The lists must follow the index column order, because the column type comes
            // from getColumnInIndexByPosition(i).
            ColumnValueRange columnValueRange = rangeBoundLists.get(i).get(position[i]);
            ColumnQualifier columnQualifier = indexSpecification.getColumnInIndexByPosition(i);

            // 1 indicates that the following array is the value of the current index column.
            key[offset++] = (byte) 1;

            // If the start of the range is unbounded, stop here.
            if (columnValueRange.isStartRowUnbounded()) {
                // Here the key ends at the 1 marker without a value or delimiter, so every value
                // of this column sorts after it. No later column is written, and no increment is
                // applied.
                lastUnbound = true;
                break;
            }

            // Write the start value converted to the column's data type
            byte[] bytes = columnValueRange.getStartRow();
            byte[] valueAccToDataType = IndexMaintainer.changeValueAccToDataType(bytes,
                    columnQualifier.getValueType());
            System.arraycopy(valueAccToDataType, 0, key, offset, valueAccToDataType.length);
            offset += valueAccToDataType.length;

            // Delimiter after the column value.
            // rowkey: 1 + value1 + 0(delimiter) + 1 + value2 + 0(delimiter) + ...
            key[offset++] = (byte) 0;
            lastInclusive = columnValueRange.isStartRowInclusive();
        }

        // If the last bound is exclusive, increment the last byte to skip it.
        if (!(lastUnbound || lastInclusive)) {
            // An exclusive start bumps the trailing 0 delimiter to 1. For example, 1 + v + 0
            // becomes 1 + v + 1, which sorts after every row whose last column equals v, so those
            // rows are skipped.
            key[offset - 1] += 1;
        }

        return offset;
    }

    private static int setEndKey(HIndexSpecification indexSpecification,
                                 List<List<ColumnValueRange>> rangeBoundLists,
                                 int[] position,
                                 byte[] key) throws IOException {
        int offset = 0;
        boolean lastUnbound = false;
        boolean lastInclusive = false;
        for (int i = 0; i < rangeBoundLists.size(); i++) {
            ColumnValueRange columnValueRange = rangeBoundLists.get(i).get(position[i]);
            ColumnQualifier columnQualifier = indexSpecification.getColumnInIndexByPosition(i);

            // 1 indicates that the following array is the value of the
            // current index column.
            key[offset++] = (byte) 1;

            if (columnValueRange.isStopRowUnbounded()) {
                // The key ends at the 1 marker here, and the increment below turns it into 2.
                lastUnbound = true;
                break;
            }

            // Write the stop value converted to the column's data type.
            byte[] bytes = columnValueRange.getStopRow();
            byte[] valueAccToDataType = IndexMaintainer.changeValueAccToDataType(bytes,
                    columnQualifier.getValueType());
            System.arraycopy(valueAccToDataType, 0, key, offset, valueAccToDataType.length);
            offset += valueAccToDataType.length;

            // Delimiter after the column value.
            key[offset++] = (byte) 0;
            lastInclusive = columnValueRange.isStopRowInclusive();
        }

        // If the last bound is inclusive or unbounded, increment the last byte
        // so that the exclusive stop row still covers it.
        if (lastUnbound || lastInclusive) {
            // An inclusive stop turns the trailing 0 delimiter into 1, so the exclusive stop row
            // still admits every row with that value. An unbounded stop turns the bare 1 marker
            // into 2, which sorts after every value of that column.
            key[offset - 1] += 1;
        }

        return offset;
    }

    /**
     * The start (lower) or stop row of the index scan: the smallest start key or the largest stop
     * key over every combination of column ranges, so the scan covers each row range.
     */
    private static byte[] getKey(List<List<ColumnValueRange>> rangeBoundLists,
                                 HIndexSpecification spec,
                                 int maxRowKeyLength,
                                 boolean lower) throws IOException {
        List<int[]> combinedRangePosList = new ArrayList<>();
        int size = rangeBoundLists.size();
        combineColumnPos(rangeBoundLists, 0, combinedRangePosList, new int[size], size);
        byte[] result = null;
        for (int[] combinedRangePos : combinedRangePosList) {
            byte[] key = new byte[maxRowKeyLength];
            key = Bytes.copy(key, 0, setKey(spec, rangeBoundLists, combinedRangePos, lower, key));
            if (result == null || (lower ? Bytes.compareTo(key, result) < 0
                    : Bytes.compareTo(key, result) > 0)) {
                result = key;
            }
        }
        return result;
    }

    /**
     * There are two parts to computing the maximum length for a row key.
     * The first part involves accumulating the lengths required for the
     * specified index columns, which is implemented in step one.
     * The second part involves accounting for additional bytes needed for other
     * types of data, which is implemented in step two. In simpler terms,
     * this code is responsible for calculating the total maximum length of a
     * row key based on the specified index columns.
     *
     * @param rangeBoundLists  The range list of the index columns.
     * @return                 The maximum length of the row key.
     */
    public static int getMaxRowKeyLength(List<List<ColumnValueRange>> rangeBoundLists) {
        int totalLength = 0;
        for (List<ColumnValueRange> rangeBoundList : rangeBoundLists) {

            // The maximum length of the value in a column.
            int maxPartLength = 0;
            for (ColumnValueRange rangeBound : rangeBoundList) {
                // Both the start and stop bound are measured, because one buffer size must fit
                // either kind of key.
                int maxRangeBoundLength = Math.max(rangeBound.getStartRow().length,
                        rangeBound.getStopRow().length);
                maxPartLength = Math.max(maxPartLength, maxRangeBoundLength);
            }

            // Step one: accumulating the lengths required for the specified index columns
            totalLength += maxPartLength;
        }
        // Step two: accounting for additional bytes
        // 2 indicates that the two bytes are used as placeholders.
        return totalLength + rangeBoundLists.size() * 2;
    }

    /**
     * When querying, the 'main table' query is divided into two steps:
     *
     * <p>Create the start-stop row for index table scan.
     * First, obtain the index column values of the user's query
     * in the filter of the Scan. Since the issued index columns may
     * have different value ranges(those connected by And), use
     * 'rowRangeFilter' for further filtering.</p>
     *
     * <p>Based on the index table query results, query the main table to
     * obtain all the columns that the user needs to query.</p>
     *
     * The index column structure used in constructing the start and end keys.
     *
     * @param userScan The scan to be converted.
     * @param indexParseResult All the usable indices.
     * @return The scan for index table.
     */
    public static Scan createScan(Scan userScan, IndexParseResult indexParseResult,
                                  boolean isCovered, byte[] tableName) throws IOException {
        HIndexSpecification spec = indexParseResult.getIndexMaintainer().getSpec();
        // All range of columns.
        List<List<ColumnValueRange>> usedColumnRangeInIndexRowKey =
                new ArrayList<>(indexParseResult.getUsedColumnInIndexColumns().values());

        Scan indexScan = new Scan();

        // support limited scan.
        if (isCovered) {
            // The user limit is carried over only for covered scans. Otherwise the index scan runs
            // without a limit.
            indexScan.setLimit(userScan.getLimit());
        }

        TimeRange timeRange = userScan.getTimeRange();
        indexScan.setTimeRange(timeRange.getMin(), timeRange.getMax());
        indexScan.setCaching(userScan.getCaching());
        // The index specification, the verify flag and the data table name travel as scan
        // attributes.
        indexScan.setAttribute("index_meta_data",
                HIndexSpecification.toPB(spec).toByteArray());

        indexScan.setAttribute("index_verify", Bytes.toBytes(Boolean.TRUE));
        indexScan.setAttribute("DATA_TABLE_NAME", tableName);
        // Result covered scan value and set in original scan family map
        indexScan.setOriginalScanFamilyMap(userScan.getFamilyMap());

        // empty range return in advance.
        for (List<ColumnValueRange> rangeList : usedColumnRangeInIndexRowKey) {
            // Only the first range of each column is checked, by identity. One empty column means
            // nothing can match, so the scan gets an identical start and stop row that leave
            // nothing between them.
            if (rangeList.get(0) == ColumnValueRange.EMPTY_RANGE) {
                indexScan.withStartRow(EMPTY_RESULT_BYTE_ARRAY, false);
                indexScan.withStopRow(EMPTY_RESULT_BYTE_ARRAY, false);
                return indexScan;
            }
        }

        // The maximum length among all rows.
        int maxRowKeyLength = getMaxRowKeyLength(usedColumnRangeInIndexRowKey);

        byte[] startRow = getKey(usedColumnRangeInIndexRowKey, spec, maxRowKeyLength, true);
        byte[] stopRow = getKey(usedColumnRangeInIndexRowKey, spec, maxRowKeyLength, false);
        // Start is inclusive and stop exclusive, which matches the increments applied when the
        // bound keys are built.
        indexScan.withStartRow(startRow, true);
        indexScan.withStopRow(stopRow, false);

        // Build 'rowRangeFilter' for index scan
        Filter filter = computeTheRowRangeFilter(spec, usedColumnRangeInIndexRowKey,
                maxRowKeyLength);

        // The covered filter used to filter the value of the columns in the covered index.
        // Both filters must pass.
        Filter coveredColumnFilter = indexParseResult.getCoveredColumnFilter();
        if (coveredColumnFilter != null) {
            // The row ranges and the covered column filter must both pass.
            filter = new FilterList(FilterList.Operator.MUST_PASS_ALL, filter, coveredColumnFilter);
        }
        indexScan.setFilter(filter);
        return indexScan;
    }


    // *************************************************************************/
    //                         Compute Filter for index query
    // *************************************************************************/

    /**
     * Obtain row ranges(all combination) for MultiRowRangeFilter
     *
     *
     * @param spec The index specification
     * @param usedColumnRangeInIndexRowKey The value ranges of each index column
     * @param maxRowKeyLength The maximum length of a row key
     * @return The filter of the index query
     */
    private static Filter computeTheRowRangeFilter(HIndexSpecification spec,
                                                 List<List<ColumnValueRange>> usedColumnRangeInIndexRowKey,
                                                 int maxRowKeyLength) throws IOException
    {
        // Every combination of range positions, one position per index column.
        List<int[]> combinedRangePosList = new ArrayList<>();
        int size = usedColumnRangeInIndexRowKey.size();

        // The result is the cartesian product of positions. For example, 2 ranges on one column
        // and 3 on the next give 6 combinations, and therefore 6 row ranges. A column with no
        // ranges gives no combinations at all.
        combineColumnPos(usedColumnRangeInIndexRowKey,
                0, combinedRangePosList, new int[size], size);

        List<MultiRowRangeFilter.RowRange> rowRangeList = new ArrayList<>();
        for (int[] combinedRangePos : combinedRangePosList) {
            byte[] rangeStartRow = new byte[maxRowKeyLength];
            int startRowLength = setStartKey(spec, usedColumnRangeInIndexRowKey,
                    combinedRangePos, rangeStartRow);
            // Keys cut short by an unbounded bound are trimmed to their real length, so no
            // trailing zero bytes remain.
            if (maxRowKeyLength != startRowLength) {
                rangeStartRow = Bytes.copy(rangeStartRow, 0, startRowLength);
            }

            byte[] rangeStopRow = new byte[maxRowKeyLength];
            int stopRowLength = setEndKey(spec, usedColumnRangeInIndexRowKey,
                    combinedRangePos, rangeStopRow);
            if (maxRowKeyLength != stopRowLength) {
                rangeStopRow = Bytes.copy(rangeStopRow, 0, stopRowLength);
            }
            // Each row range is inclusive at its start and exclusive at its stop, the same as the
            // outer scan.
            MultiRowRangeFilter.RowRange rowRange = new MultiRowRangeFilter.RowRange(rangeStartRow,
                    true, rangeStopRow, false);
            rowRangeList.add(rowRange);
        }
        return new MultiRowRangeFilter(rowRangeList);
    }

    /**
     * Collect every combination of range positions across the index columns.
     */
    private static void combineColumnPos(List<List<ColumnValueRange>> usedColumnRangeInIndexRowKey,
                                         int index, List<int[]> combinedRangeList,
                                         int[] combinedRange, int size) {
        // combinedRange is one array reused through the whole recursion, so it is copied before
        // being stored. Without the copy, every stored entry would end up holding the final
        // positions.
        if (index == size) {
            int[] finalCombinedRange = new int[combinedRange.length];
            System.arraycopy(combinedRange, 0, finalCombinedRange, 0, combinedRange.length);
            combinedRangeList.add(finalCombinedRange);
            return;
        }

        // The range of one index column
        List<ColumnValueRange> rangeList = usedColumnRangeInIndexRowKey.get(index);
        int rangeListSize = rangeList.size();
        for (int i = 0; i < rangeListSize; i++) {
            combinedRange[index] = i;
            combineColumnPos(usedColumnRangeInIndexRowKey, index + 1,
                    combinedRangeList, combinedRange, size);
        }
    }


    /**
     * Build a scanner that queries through the best matching global index,
     * or return null if no index can be used.
     *
     * @param scan   The scan to be queried.
     * @param async  Whether the index architecture is async.
     * @param connection The connection used to obtain the index metadata and tables.
     * @param tableName  The data table name.
     * @param conf The configuration passed to the index scanner.
     * @return The scanner for the query
     */
    public static ResultScanner constructIndexClientScanner(Scan scan, boolean async,
                                      ClusterConnection connection, TableName tableName,
                                      Configuration conf,
                                      RpcRetryingCallerFactory rpcFactory,
                                      RpcControllerFactory rpcControllerFactory,
                                      ExecutorService pool,
                                      int scanReadRpcTimeout, int scanTimeout,
                                      ConnectionConfiguration connConfiguration,
                                      Map<String, byte[]> requestAttributes) throws IOException {
        // An explicit start or stop row, a missing filter, no index, or no usable index all return
        // null instead of a scanner.
        if (hasStartRowOrStopRow(scan)) {
            return null;
        }

        if(scan.getFilter() == null) {
            return null;
        }

        List<IndexMaintainer> indexMaintainers = getIndexMaintainers(connection, tableName);

        if (null == indexMaintainers || indexMaintainers.isEmpty()) {
            // No index available for this table.
            return null;
        }

        // Parse and obtain the index query conditions that can be used for searching
        // through the scan filter and index columns.
        // return <canCovered, parseResult>
        Pair<Boolean, IndexParseResult> bestIndex = IndexUtil.findBestIndex(scan,
                indexMaintainers);

        // If can't find index that must return the result in advance.
        if (bestIndex == null) {
            return null;
        }
        LOG.debug("Best index: {}, Covered column(No need query back): {}.",
                Bytes.toString(bestIndex.getSecond().getIndexMaintainer().getSpec()
                        .getName().get()),
                bestIndex.getFirst());

        // Build the scan for the index table.
        Scan indexScan = ScanUtil.createScan(scan, bestIndex.getSecond(), bestIndex.getFirst(),
                tableName.getName());

        // Create index scanner
        ResultScanner indexClientScanner = createScannerOfIndexTable(
                bestIndex.getSecond().getIndexMaintainer().getIndexTableName(), indexScan, connection);

        // Obtains the scanner object for query index based on whether the covered query is available.
        if (bestIndex.getFirst()) {
            // The covered path also hands the user scan to IndexObtainer.
            IndexObtainer indexObtainer = new IndexObtainer(indexClientScanner,
                    bestIndex.getSecond().getIndexMaintainer(), bestIndex.getSecond(), scan);

            return new CoveredIndexClientScanner(indexObtainer, conf, scan, tableName,
                    connection, rpcFactory, rpcControllerFactory, pool,
                    connection.getConnectionConfiguration().getReplicaCallTimeoutMicroSecondScan(),
                    scanReadRpcTimeout, scanTimeout, connConfiguration, requestAttributes);
        } else {
            // Not covered: the index results are used to look up rows in the data table.
            IndexObtainer indexObtainer = new IndexObtainer(indexClientScanner,
                    bestIndex.getSecond().getIndexMaintainer(), bestIndex.getSecond());

            return new GlobalIndexClientScanner(indexObtainer, async, conf, scan, tableName,
                    connection, rpcFactory, rpcControllerFactory, pool,
                connection.getConnectionConfiguration().getReplicaCallTimeoutMicroSecondScan(),
                    scanReadRpcTimeout, scanTimeout, connConfiguration, requestAttributes);
        }
    }

    // *************************************************************************/
    //                               Util methods
    // *************************************************************************/

    private static boolean hasStartRowOrStopRow(Scan scan) {
        byte[] startRow = scan.getStartRow();
        byte[] stopRow = scan.getStopRow();
        return startRow.length != 0 || stopRow.length != 0;
    }

    private static List<IndexMaintainer> getIndexMaintainers(ClusterConnection connection,
                                                             TableName tableName) throws IOException {
        Optional<GlobalIndexMetaCache> globalIndexMetaCache = connection.getGlobalIndexMetaCache();
        List<IndexMaintainer> cacheIndexMaintainers = null;
        if (globalIndexMetaCache.isPresent()) {
            // Once the cache is initialized, the index list comes from the cache. Otherwise the
            // active maintainers are fetched, but only while global index is enabled.
            if (globalIndexMetaCache.get().isCacheInitialized()) {
                cacheIndexMaintainers =
                        globalIndexMetaCache.get().getIndexMetaData(tableName.getNameAsString());
            } else {
                if (!globalIndexMetaCache.get().isGlobalIndexEnabled()) {
                    return null;
                } else {
                    cacheIndexMaintainers = new ArrayList<>(IndexBuildManager.getActiveIndexMaintainer(
                            connection, tableName).values());
                }
            }
            return cacheIndexMaintainers;
        }
        // A connection without a global index cache never has usable indices.
        return null;
    }

    /**
     * Open a scanner on the index table; the table must be an HTable.
     */
    private static ResultScanner createScannerOfIndexTable(TableName tableName, Scan indexScan,
                                                      Connection connection) throws IOException {
        Table table = connection.getTable(tableName);
        // Any Table other than HTable is rejected, because only HTable offers the getScanner
        // overload used here.
        if (!(table instanceof HTable)) {
            throw new UnsupportedOperationException(
                    "should use the HTable when obtain the index result scanner..");
        }
        return ((HTable)table).getScanner(indexScan, true);
    }

    private ScanUtil() {}
}
