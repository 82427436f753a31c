/*
 * Wraps an HBase filter with a display string and, at construction, copies it into a tree of
 * serializable nodes. The live filter field is transient, so after Java serialization it is null
 * and getFilter rebuilds a new filter from that tree. store walks the filter recursively.
 * FilterList becomes a list node, SingleColumnValueFilter a column node, and MultiRowRangeFilter a
 * range node. Any other filter type stores as null: it is dropped from its parent list, or leaves
 * no tree at all when it is the root.
 */
package org.apache.flink.connector.hbase.util.analysis.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.flink.api.java.tuple.Tuple4;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.MultiRowRangeFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;

/** Holds an HBase filter and keeps a serializable tree copy of it to rebuild the filter later. */
public class FilterResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returned as is by toString and never parsed, so it can differ from what the rebuilt filter
     * does.
     */
    private final String filtersString;
    private final transient Filter filter;
    private final RootTree storedFilters;

    public FilterResult(Filter filter, String filtersString) {
        this.filter = filter;
        this.filtersString = filtersString;
        // The tree must be built now, while the live filter still exists. A null filter gives a
        // null tree.
        this.storedFilters = filter == null ? null : store(filter);
    }

    /**
     * Returns the original filter when it is still present. Otherwise each call builds a fresh
     * instance from the tree. It returns null when the root filter was null or of an unsupported
     * type.
     */
    public Filter getFilter() {
        if (filter != null) {
            return filter;
        }

        if (storedFilters != null) {
            return storedFilters.makeFilter();
        }

        return null;
    }

    @Override
    public String toString() {
        return filtersString;
    }

    private interface RootTree extends Serializable {
        Filter makeFilter();
    }

    /**
     * Keeps the comparator's raw bytes only. Rebuilding uses the byte-array constructor, which
     * compares with a BinaryComparator regardless of the original comparator class.
     */
    private static class SingleColumn implements RootTree {

        private final byte[] value;
        private final byte[] family;
        private final byte[] column;
        private final boolean filterIfMissing;
        private final CompareFilter.CompareOp compareOp;

        public SingleColumn(
                byte[] value,
                byte[] family,
                byte[] column,
                CompareFilter.CompareOp compareOp,
                boolean filterIfMissing) {
            this.value = value;
            this.family = family;
            this.column = column;
            this.compareOp = compareOp;
            this.filterIfMissing = filterIfMissing;
        }

        @Override
        public Filter makeFilter() {
            SingleColumnValueFilter filter =
                    new SingleColumnValueFilter(family, column, compareOp, value);
            // Without this the rebuilt filter would let rows that lack the column pass.
            filter.setFilterIfMissing(filterIfMissing);
            return filter;
        }
    }

    private static class ListFilter implements RootTree {

        /**
         * Children in their original order, with unsupported filters already removed by store.
         */
        private final List<RootTree> list;

        private final FilterList.Operator operator;

        public ListFilter(FilterList.Operator operator, List<RootTree> filters) {
            list = filters;
            this.operator = operator;
        }

        @Override
        public Filter makeFilter() {
            FilterList hbaseList = new FilterList(operator);
            // Rebuilds children depth-first, so nested lists come back with the same shape and
            // operators.
            list.forEach(x -> hbaseList.addFilter(x.makeFilter()));
            return hbaseList;
        }
    }

    private static class MultiRowRange implements RootTree {

        /**
         * Each tuple holds start row, start inclusive, stop row, stop inclusive, in that order.
         */
        private final List<Tuple4<byte[], Boolean, byte[], Boolean>> rowRanges;

        public MultiRowRange(List<Tuple4<byte[], Boolean, byte[], Boolean>> rowRanges) {
            this.rowRanges = rowRanges;
        }

        @Override
        public Filter makeFilter() {
            // A null or empty range list rebuilds as null, not as a filter.
            if (rowRanges != null && !rowRanges.isEmpty()) {
                List<MultiRowRangeFilter.RowRange> ranges = new ArrayList<>();
                for (Tuple4<byte[], Boolean, byte[], Boolean> range : rowRanges) {
                    ranges.add(
                            new MultiRowRangeFilter.RowRange(
                                    range.f0, range.f1, range.f2, range.f3));
                }
                return new MultiRowRangeFilter(ranges);
            } else {
                return null;
            }
        }
    }

    /**
     * Recursively maps an HBase filter to a tree node, returning null for types it cannot store.
     */
    private RootTree store(Filter curFilter) {

        if (curFilter instanceof FilterList) {
            FilterList list = (FilterList) curFilter;
            // Unsupported children map to null and are removed. For example, an AND list of a
            // column filter and a prefix filter is stored as an AND list holding only the column
            // filter.
            List<RootTree> filters =
                    list.getFilters().stream()
                            .map(this::store)
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());

            return new ListFilter(list.getOperator(), filters);
        } else if (curFilter instanceof SingleColumnValueFilter) {
            SingleColumnValueFilter column = (SingleColumnValueFilter) curFilter;
            return new SingleColumn(
                    column.getComparator().getValue(),
                    column.getFamily(),
                    column.getQualifier(),
                    column.getOperator(),
                    column.getFilterIfMissing());
        } else if (curFilter instanceof MultiRowRangeFilter) {
            // Copies the four properties of each range, since the range objects themselves are not
            // kept.
            return new MultiRowRange(
                    ((MultiRowRangeFilter) curFilter)
                            .getRowRanges().stream()
                                    .map(
                                            e ->
                                                    new Tuple4<>(
                                                            e.getStartRow(),
                                                            e.isStartRowInclusive(),
                                                            e.getStopRow(),
                                                            e.isStopRowInclusive()))
                                    .collect(Collectors.toList()));
        } else {
            return null;
        }
    }
}
