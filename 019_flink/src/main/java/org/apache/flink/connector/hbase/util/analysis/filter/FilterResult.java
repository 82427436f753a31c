/*
 * Carries an HBase filter together with its display string through Java serialization. The live
 * Filter is transient, so the constructor turns it into a tree of serializable nodes for lists,
 * single-column filters and multi-row ranges. After deserialization, getFilter rebuilds a filter
 * from that tree. Filters of other types become null nodes and are dropped from their lists, so
 * they are absent from the rebuilt filter.
 */
package org.apache.flink.connector.hbase.util.analysis.filter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.flink.api.java.tuple.Tuple4;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.Filter;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.FilterList;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.MultiRowRangeFilter;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.SingleColumnValueFilter;

/**
 * Serializable wrapper for {@link Filter}.
 */
public class FilterResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String filtersString;
    /**
     * This field is null after deserialization, and getFilter uses that as the signal to rebuild
     * from storedFilters.
     */
    private final transient Filter filter;
    private final RootTree storedFilters;

    public FilterResult(Filter filter, String filtersString) {
        this.filter = filter;
        this.filtersString = filtersString;
        // store returns null for an unsupported top-level filter. In that case getFilter returns
        // null once the object has been deserialized.
        this.storedFilters = filter == null ? null : store(filter);
    }

    /**
     * Restore filters after deserialization.
     */
    public Filter getFilter() {
        // Before serialization this returns the original instance. After deserialization, every
        // call builds a new filter tree, because nothing is cached.
        if (this.filter != null) {
            return this.filter;
        }
        if(this.storedFilters != null) {
            return this.storedFilters.makeFilter();
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return this.filtersString;
    }

    /**
     * Each node keeps enough data to rebuild its filter, and list nodes rebuild their children
     * recursively.
     */
    private interface RootTree extends Serializable {
        Filter makeFilter();
    }

    /**
     * Only the comparator's value bytes are kept, and makeFilter passes them to the constructor
     * that takes a byte[] value.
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
                    new SingleColumnValueFilter(
                            family, column, this.compareOp, value);
            // The filter-if-missing flag is restored so that rows lacking the column are treated
            // as they were by the original filter.
            filter.setFilterIfMissing(this.filterIfMissing);
            return filter;
        }
    }

    /**
     * The operator is kept, and the children are rebuilt in their stored order.
     */
    private static class ListFilter implements RootTree {
        private final List<RootTree> list;
        private final FilterList.Operator operator;

        public ListFilter(FilterList.Operator operator, List<RootTree> filters) {
            this.list = filters;
            this.operator = operator;
        }

        @Override
        public Filter makeFilter() {
            FilterList hbaseList = new FilterList(this.operator);
            this.list.forEach(x -> hbaseList.addFilter(x.makeFilter()));
            return hbaseList;
        }
    }

    private static class MultiRowRange implements RootTree {
        /**
         * Each range is kept as (start, start inclusive, stop, stop inclusive).
         */
        private final List<Tuple4<byte[], Boolean, byte[], Boolean>> rowRanges;
        public MultiRowRange(List<Tuple4<byte[], Boolean, byte[], Boolean>> rowRanges) {
            this.rowRanges = rowRanges;
        }

        @Override
        public Filter makeFilter() {

            // Null or empty ranges rebuild to a null filter.
            if(this.rowRanges == null || this.rowRanges.isEmpty()) {
                return null;
            }

            List<MultiRowRangeFilter.RowRange> ranges = new ArrayList<>();

            for (Tuple4<byte[], Boolean, byte[], Boolean> range : this.rowRanges) {
                ranges.add(new MultiRowRangeFilter.RowRange(range.f0, range.f1, range.f2, range.f3));
            }
            // The MultiRowRangeFilter constructor declares IOException, which is wrapped as
            // unchecked because makeFilter declares none.
            try {
                return new MultiRowRangeFilter(ranges);
            } catch (IOException e) {
                throw new RuntimeException("Failed to create MultiRowRangeFilter.", e);
            }
        }
    }

    /**
     * Walks the filter recursively, so nested FilterLists become nested ListFilters. Unsupported
     * children map to null and are removed before the list node is built.
     */
    private RootTree store(Filter curFilter) {
        if (curFilter instanceof FilterList) {
            FilterList list = (FilterList) curFilter;
            List<RootTree> filters =
                    list
                            .getFilters()
                            .stream()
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
            return new MultiRowRange(((MultiRowRangeFilter) curFilter).getRowRanges().stream().
                    map(e -> new Tuple4<>(e.getStartRow(), e.isStartRowInclusive(), e.getStopRow(), e.isStopRowInclusive())).
                    collect(Collectors.toList()));
        } else {
            return null;
        }
    }
}
