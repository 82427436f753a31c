/*
 * Turns a list of resolved Flink filter expressions into one HBase Filter, built on the first
 * getHbaseFilter call and cached. The list is treated as an AND. Each expression is reduced by
 * convertToBinaryExpression and dispatched on its function. AND and OR recurse on both operands.
 * Comparisons on a row key part become a MultiRowRangeFilter, and comparisons on a "family.column"
 * field become SingleColumnValueFilters. Anything that cannot be converted yields null. At the top
 * level or under AND it is skipped, but it makes a whole OR null. OR results are flattened and
 * their row ranges gathered into one MultiRowRangeFilter. The code reads the inherited fields
 * expressionTree, hBaseTableSchema, charset and nullStringBytes.
 */
package org.apache.flink.connector.hbase.util.analysis.filter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.connector.hbase.util.HBaseSerde;
import org.apache.flink.connector.hbase.util.HBaseSerdeUtils;
import org.apache.flink.connector.hbase.util.HBaseTableSchema;
import org.apache.flink.connector.hbase.util.HBaseTypeUtils;
import org.apache.flink.connector.hbase.util.RowKeyInfo;
import org.apache.flink.connector.hbase.util.RowKeyPart;
import org.apache.flink.connector.hbase.util.analysis.ExpressionAnalyzer;
import org.apache.flink.connector.hbase.util.analysis.interval.ScanInterval;
import org.apache.flink.connector.hbase.util.analysis.interval.fieldtype.HBaseBaseIntervalAnalyzer;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.functions.BuiltInFunctionDefinitions;
import org.apache.flink.table.types.DataType;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.MultiRowRangeFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts filter expressions into an HBase {@link Filter}: row key conditions become {@link
 * MultiRowRangeFilter}s, column conditions become {@link SingleColumnValueFilter}s, combined with
 * {@link FilterList}s for AND / OR.
 */
public class HbaseFilterAnalyzer extends ExpressionAnalyzer {
    private static final Logger LOG = LoggerFactory.getLogger(HbaseFilterAnalyzer.class);

    /**
     * Cached result, null until getHbaseFilter first runs.
     */
    private Filter hbaseFilter;

    public HbaseFilterAnalyzer(
            List<Expression> tree, RowKeyInfo rowKeyInfo, Map<String, Map<String, DataType>> familyMap) {
        // Uses the JVM default charset and the literal "null" as the null string.
        this(tree, new HBaseTableSchema(familyMap, rowKeyInfo), Charset.defaultCharset(), "null");
    }

    public HbaseFilterAnalyzer(
            List<Expression> expressionTree,
            HBaseTableSchema hBaseTableSchema,
            Charset charset,
            String nullStringLiteral) {
        super(expressionTree, hBaseTableSchema, charset, nullStringLiteral);
    }

    /**
     * analyseFilters never returns null, so the conversion runs at most once per instance. An
     * empty expression list yields an empty AND FilterList.
     */
    public Filter getHbaseFilter() {
        if (hbaseFilter == null) {
            hbaseFilter = analyseFilters(this.expressionTree);
        }

        return hbaseFilter;
    }

    private Filter analyseFilters(List<Expression> filterList) {
        // Top-level expressions are ANDed together.
        FilterList values = new FilterList(FilterList.Operator.MUST_PASS_ALL);

        for (Expression expr : filterList) {
            Filter res = null;

            if (expr instanceof ResolvedExpression) {
                res = makeFilterList((ResolvedExpression) expr);
            }

            // Skipping one conjunct only widens what the combined filter lets through, so the rest
            // can still be pushed down.
            if (res == null) {
                LOG.warn("Failed to apply the filter " + expr);
                continue;
            }
            values.addFilter(res);
        }

        // Unwraps a lone filter. For example, [a = 1] gives that filter itself, [a = 1, b > 2]
        // gives the AND list, and [] gives the empty list.
        return values.getFilters().size() == 1 ? values.getFilters().get(0) : values;
    }

    /**
     * Maps one expression to a filter by its top-level function. It returns null when the
     * expression cannot be made binary or the function is not one of the eight handled here.
     */
    private Filter makeFilterList(ResolvedExpression expression) {
        CallExpression operation = convertToBinaryExpression(expression);
        if (operation == null) {
            return null;
        }

        // The first two resolved children are taken as the left and right operands.
        ResolvedExpression leftExpr = operation.getResolvedChildren().get(0);

        ResolvedExpression rightExpr = operation.getResolvedChildren().get(1);

        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.OR)) {
            return makeFilter(FilterList.Operator.MUST_PASS_ONE, leftExpr, rightExpr);
        } else if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.AND)) {
            return makeFilter(FilterList.Operator.MUST_PASS_ALL, leftExpr, rightExpr);
        } else if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.EQUALS)) {
            return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.EQUAL);
        } else if (operation
                .getFunctionDefinition()
                .equals(BuiltInFunctionDefinitions.NOT_EQUALS)) {
            return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.NOT_EQUAL);
        } else if (operation
                .getFunctionDefinition()
                .equals(BuiltInFunctionDefinitions.GREATER_THAN)) {
            return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.GREATER);
        } else if (operation
                .getFunctionDefinition()
                .equals(BuiltInFunctionDefinitions.GREATER_THAN_OR_EQUAL)) {
            return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.GREATER_OR_EQUAL);
        } else if (operation
                .getFunctionDefinition()
                .equals(BuiltInFunctionDefinitions.LESS_THAN)) {
            return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.LESS);
        } else if (operation
                .getFunctionDefinition()
                .equals(BuiltInFunctionDefinitions.LESS_THAN_OR_EQUAL)) {
            return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.LESS_OR_EQUAL);
        } else {
            return null;
        }
    }

    private Filter makeFilter(
            ResolvedExpression left, ResolvedExpression right, CompareFilter.CompareOp compareOp) {
        // Null means the operands were not read as a field and a literal, so this comparison is
        // not pushed down.
        Tuple2<String, Object> fieldAndLiteral = parseFieldNameAndLiteral(left, right);
        if (fieldAndLiteral == null) {
            return null;
        }

        String fieldName = fieldAndLiteral.f0;
        Object value = fieldAndLiteral.f1;
        // The operator is passed through mirrorIfLiteralFirst with the left operand before use.
        // The code below then compares the field against the value with the adjusted operator.
        compareOp = mirrorIfLiteralFirst(left, compareOp);

        RowKeyInfo rowKeyInfo = hBaseTableSchema.getRowKeyInfo();
        // A match on a row key part takes the row-range path. Otherwise the name must be a
        // "family.column" column.
        RowKeyPart keyPart = rowKeyInfo.findByName(fieldName);
        if (keyPart != null) {
            // add filter for row key
            ScanInterval[] intervals = calculateRowKeyIntervals(keyPart, value, compareOp);
            if (intervals == null) {
                return null;
            }

            // Each interval becomes one row range. A row passes the MultiRowRangeFilter when it
            // falls in any of them.
            List<MultiRowRangeFilter.RowRange> rowRanges =
                    Arrays.stream(intervals)
                            .map(ScanInterval::toRowRange)
                            .collect(Collectors.toList());

            return new MultiRowRangeFilter(rowRanges);

        } else {
            // add filters for column family
            if (fieldName.contains(".")) {
                // Only the first two dot-separated parts are used. "f1.c1" gives family f1 and
                // column c1, while "f1.c1.x" also gives column c1.
                String family = fieldName.split("\\.")[0];
                String column = fieldName.split("\\.")[1];

                Map<String, Map<String, DataType>> familyMap = hBaseTableSchema.getFamilyMap();
                // Both the family and the column must be in the schema. Otherwise the comparison
                // is not pushed down.
                if (familyMap.containsKey(family) && familyMap.get(family).containsKey(column)) {
                    byte[] familyBytes = family.getBytes(charset);
                    byte[] columnBytes = column.getBytes(charset);

                    final DataType dataType = familyMap.get(family).get(column);
                    // Encode value with correct type.
                    RowData wrappedValue =
                            GenericRowData.of(
                                    HBaseSerdeUtils.convertFromExternal(value, dataType));
                    // The literal is converted to Flink's internal form and encoded with the
                    // column's own field encoder. The filter therefore compares the same byte form
                    // that is stored, with nulls encoded through nullStringBytes.
                    byte[] binaryValue =
                            HBaseSerde.createNullableFieldEncoder(
                                            dataType.getLogicalType(), nullStringBytes)
                                    .encode(wrappedValue, 0);

                    if (compareOp.equals(CompareFilter.CompareOp.EQUAL)
                            || compareOp.equals(CompareFilter.CompareOp.NOT_EQUAL)) {
                        // For equality comparison, the binary serialization order does not
                        // matter.
                        SingleColumnValueFilter filter =
                                new SingleColumnValueFilter(
                                        familyBytes, columnBytes, compareOp, binaryValue);
                        // For a non-null value, rows missing the column are excluded. For a null
                        // value, such rows pass the filter.
                        filter.setFilterIfMissing(value != null);
                        return filter;
                    } else {
                        // A negative length from the type utility is clamped to 0 before the
                        // interval analyzer is built.
                        int columnLength = HBaseTypeUtils.calculateTypeLength(dataType);

                        if (columnLength < 0) {
                            columnLength = 0;
                        }

                        HBaseBaseIntervalAnalyzer columnFilterAnalyzer =
                                HBaseBaseIntervalAnalyzer.forDataType(dataType, columnLength);

                        // Translates the comparison into intervals over encoded bytes. Each
                        // interval's bounds become column comparisons below. Null means the
                        // comparison is not pushed down.
                        ScanInterval[] scanIntervals =
                                columnFilterAnalyzer.calculateInterval(binaryValue, compareOp);

                        if (scanIntervals == null) {
                            return null;
                        }

                        // The intervals are alternatives, so a value matching any one of them
                        // passes.
                        FilterList filterList =
                                new FilterList(FilterList.Operator.MUST_PASS_ONE);

                        for (ScanInterval scanInterval : scanIntervals) {
                            // A FilterList built without an operator is MUST_PASS_ALL, so the
                            // lower and upper bound must both hold.
                            FilterList intervalFilter = new FilterList();
                            // An empty start marks no lower bound, so no lower filter is added.
                            // For example, an inclusive start with an empty stop yields a single
                            // GREATER_OR_EQUAL filter.
                            if (scanInterval.getStartRow().length != 0) {
                                CompareFilter.CompareOp startCompareOp =
                                        scanInterval.isIncludeStartRow()
                                                ? CompareFilter.CompareOp.GREATER_OR_EQUAL
                                                : CompareFilter.CompareOp.GREATER;
                                SingleColumnValueFilter startFilter =
                                        new SingleColumnValueFilter(
                                                familyBytes,
                                                columnBytes,
                                                startCompareOp,
                                                scanInterval.getStartRow());
                                intervalFilter.addFilter(startFilter);
                            }

                            if (scanInterval.getStopRow().length != 0) {
                                CompareFilter.CompareOp stopCompareOp =
                                        scanInterval.isIncludeStopRow()
                                                ? CompareFilter.CompareOp.LESS_OR_EQUAL
                                                : CompareFilter.CompareOp.LESS;
                                SingleColumnValueFilter stopFilter =
                                        new SingleColumnValueFilter(
                                                familyBytes,
                                                columnBytes,
                                                stopCompareOp,
                                                scanInterval.getStopRow());
                                intervalFilter.addFilter(stopFilter);
                            }

                            // A two-bound interval is added as its AND list, and a one-bound
                            // interval as its single filter. An interval with neither bound adds
                            // nothing.
                            if (intervalFilter.getFilters().size() == 2) {
                                filterList.addFilter(intervalFilter);
                            } else if (intervalFilter.getFilters().size() == 1) {
                                filterList.addFilter(intervalFilter.getFilters().get(0));
                            }
                        }

                        // A single alternative is returned unwrapped. With no alternatives the
                        // empty OR list is returned.
                        if (filterList.size() == 1) {
                            return filterList.getFilters().get(0);
                        } else {
                            return filterList;
                        }
                    }

                } else {
                    // The family prefix or column is not in the table schema.
                    LOG.warn(
                            "Unexpected field name '{}' in filter. Table schema doesn't contain such field.",
                            fieldName);
                    return null;
                }
            } else {
                // The name is neither a row key part nor prefixed by a family.
                LOG.warn(
                        "Unexpected field name '{}' in filter. It is not row key field and doesn't contain family prefix.",
                        fieldName);
                return null;
            }
        }
    }

    /**
     * Combines the converted operands under AND or OR, dropping a side that failed to convert.
     */
    private Filter makeFilter(
            FilterList.Operator operator,
            ResolvedExpression leftExpr,
            ResolvedExpression rightExpr) {
        FilterList filterList = new FilterList(operator);
        Filter left = makeFilterList(leftExpr);
        Filter right = makeFilterList(rightExpr);
        if (left != null) {
            filterList.addFilter(left);
        }

        if (right != null) {
            filterList.addFilter(right);
        }

        // With both sides present, an OR is passed to mergeFilter so row ranges can be combined.
        // An AND is returned as its list.
        if (filterList.getFilters().size() > 1) {
            if (operator == FilterList.Operator.MUST_PASS_ONE) {
                return mergeFilter(filterList);
            } else {
                return filterList;
            }
        } else if (filterList.getFilters().size() == 1) {
            // An OR with one side not convertible cannot be pushed down partially.
            return operator == FilterList.Operator.MUST_PASS_ONE
                    ? null
                    : filterList.getFilters().get(0);
        } else {
            // Neither side converted, so the whole expression is not pushed down.
            return null;
        }
    }

    /**
     * Flattens nested ORs and gathers every row range from their MultiRowRangeFilters into one new
     * MultiRowRangeFilter. That filter is appended after the other alternatives. For example, (key
     * range A) OR ((key range B) OR f.c = 1) becomes OR[f.c = 1, MultiRowRange(A, B)].
     */
    private Filter mergeFilter(Filter filter) {
        if (filter instanceof FilterList
                && ((FilterList) filter).getOperator() == FilterList.Operator.MUST_PASS_ONE) {
            List<Filter> filterList = getAllFilterOfOR(Collections.singletonList(filter));
            List<MultiRowRangeFilter.RowRange> mergeList = new ArrayList<>();
            // TODO: add single column filter merge logics.
            FilterList newFilterList = new FilterList(FilterList.Operator.MUST_PASS_ONE);
            for (Filter e : filterList) {
                if (e instanceof MultiRowRangeFilter) {
                    mergeList.addAll(((MultiRowRangeFilter) e).getRowRanges());
                } else {
                    newFilterList.addFilter(e);
                }
            }

            // With no row ranges to merge, the original filter is returned unchanged, not
            // flattened.
            if (mergeList.isEmpty()) {
                return filter;
            }

            // TODO: simplify the mergeList for fewer comparisons during scan.
            newFilterList.addFilter(new MultiRowRangeFilter(mergeList));

            LOG.debug("before optimize " + filter + " and after optimize " + newFilterList);

            // When every alternative was a row range, only the merged MultiRowRangeFilter is
            // returned.
            return newFilterList.getFilters().size() == 1
                    ? newFilterList.getFilters().get(0)
                    : newFilterList;
        } else {
            return filter;
        }
    }

    /**
     * Recurses only through OR lists. AND lists and other filters are kept whole as leaves, since
     * only OR members are alternatives.
     */
    private List<Filter> getAllFilterOfOR(List<Filter> filterList) {
        List<Filter> newList = new ArrayList<>();
        for (Filter filter : filterList) {
            if (filter instanceof FilterList
                    && ((FilterList) filter).getOperator() == FilterList.Operator.MUST_PASS_ONE) {
                newList.addAll(getAllFilterOfOR(((FilterList) filter).getFilters()));
            } else {
                newList.add(filter);
            }
        }
        return newList;
    }
}
