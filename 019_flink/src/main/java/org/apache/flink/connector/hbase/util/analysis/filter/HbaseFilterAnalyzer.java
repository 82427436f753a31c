/*
 * Turns a list of resolved filter expressions into one HBase filter that is built once and cached.
 * Each top-level expression is reduced to a binary call: AND/OR calls recurse into their children,
 * and comparisons become row-range filters for row key fields or column value filters for
 * family.column fields. Expressions that cannot be translated are logged and dropped. For OR, all
 * row ranges from nested OR lists are merged into a single MultiRowRangeFilter.
 */
package org.apache.flink.connector.hbase.util.analysis.filter;

import java.io.IOException;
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
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.Filter;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.FilterList;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.MultiRowRangeFilter;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.functions.BuiltInFunctionDefinitions;
import org.apache.flink.table.types.DataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates filter expressions into HBase filters, using row key ranges for row key fields
 * and column value filters for family.column fields.
 */
public class HbaseFilterAnalyzer extends ExpressionAnalyzer {

	/**
	 * Receives a warning for each expression or field that cannot be turned into a filter.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(HbaseFilterAnalyzer.class);

	/**
	 * Lazily built result of analyseFilters; stays null until getHbaseFilter is first called.
	 */
	private Filter hbaseFilter;

	public HbaseFilterAnalyzer(List<Expression> tree,
							   RowKeyInfo rowKeyInfo,
							   Map<String, Map<String, DataType>> familyMap) {
		// Builds the schema from the family map and row key info, then uses the platform default
		// charset and "null" as the null string literal.
		this(tree,
				new HBaseTableSchema(familyMap, rowKeyInfo),
				Charset.defaultCharset(),
				"null");
	}

	public HbaseFilterAnalyzer(List<Expression> expressionTree,
							   HBaseTableSchema hBaseTableSchema,
							   Charset charset,
							   String nullStringLiteral) {
		super(expressionTree, hBaseTableSchema, charset, nullStringLiteral);
	}

	public Filter getHbaseFilter() {
		// The first call translates the whole expression tree and later calls return the same
		// instance, so the tree is read only once.
		if (hbaseFilter == null) {
			hbaseFilter = analyseFilters(expressionTree);
		}
		return hbaseFilter;
	}


	private Filter analyseFilters(List<Expression> filterList) {
		// Top-level expressions are implicitly ANDed, so untranslatable ones can be skipped: the
		// remaining filters only admit a superset of the matching rows.
		FilterList values = new FilterList(FilterList.Operator.MUST_PASS_ALL);
		for (Expression expr : filterList) {
			Filter res = null;
			if (expr instanceof ResolvedExpression) {
				res = makeFilterList((ResolvedExpression) expr);
			}
			if (res == null) {
				LOG.warn("Failed to apply the filter " + expr);
				continue;
			}
			values.addFilter(res);
		}
		// A single filter is returned unwrapped. An empty input yields an empty MUST_PASS_ALL list
		// rather than null.
		return values.getFilters().size() == 1 ? values.getFilters().get(0) : values;
	}

	private Filter makeFilterList(ResolvedExpression expression) {
		// Expressions the superclass cannot reduce to a two-operand call yield null, and the
		// caller then skips them.
		CallExpression operation = convertToBinaryExpression(expression);
		if (operation == null) {
			return null;
		}
		ResolvedExpression leftExpr = operation.getResolvedChildren().get(0);
		ResolvedExpression rightExpr = operation.getResolvedChildren().get(1);
		// AND and OR recurse into both children, while each comparison operator maps one-to-one to
		// an HBase CompareOp. Any other function yields null.
		if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.OR)) {
			return makeFilter(FilterList.Operator.MUST_PASS_ONE, leftExpr, rightExpr);
		}
		if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.AND)) {
			return makeFilter(FilterList.Operator.MUST_PASS_ALL, leftExpr, rightExpr);
		}
		if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.EQUALS)) {
			return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.EQUAL);
		}
		if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.NOT_EQUALS)) {
			return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.NOT_EQUAL);
		}
		if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.GREATER_THAN)) {
			return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.GREATER);
		}
		if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.GREATER_THAN_OR_EQUAL)) {
			return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.GREATER_OR_EQUAL);
		}
		if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.LESS_THAN)) {
			return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.LESS);
		}
		if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.LESS_THAN_OR_EQUAL)) {
			return makeFilter(leftExpr, rightExpr, CompareFilter.CompareOp.LESS_OR_EQUAL);
		}
		return null;
	}

	private Filter makeFilter(ResolvedExpression left, ResolvedExpression right, CompareFilter.CompareOp compareOp) {
		// Gets the field name and literal value from the two operands. A null result, meaning no
		// field/literal pair, makes the whole comparison untranslatable.
		Tuple2<String, Object> fieldAndLiteral = parseFieldNameAndLiteral(left, right);
		if (fieldAndLiteral == null) {
			return null;
		}
		String fieldName = fieldAndLiteral.f0;
		Object value = fieldAndLiteral.f1;

		RowKeyInfo rowKeyInfo = hBaseTableSchema.getRowKeyInfo();
		RowKeyPart keyPart = rowKeyInfo.findByName(fieldName);
		// Row key fields are turned into key ranges, so HBase can restrict the scan instead of
		// testing every row.
		if (keyPart != null) {
			// 处理 rowKey 的情况
			ScanInterval[] intervals = calculateRowKeyIntervals(keyPart, value, compareOp);

			if (intervals == null) {
				return null;
			}

			// Each interval becomes one row range, and together they form a single
			// MultiRowRangeFilter.
			List<MultiRowRangeFilter.RowRange> rowRanges =
					Arrays.stream(intervals).map(ScanInterval::toRowRange).collect(Collectors.toList());
			try {
				return new MultiRowRangeFilter(rowRanges);
			} catch (IOException e) {
				LOG.warn("Unexpected error while creating HBase MultiRowRangeFilter.", e);
				return null;
			}
		} else if (fieldName.contains(".")) {
			// 处理 family.column 的情况
			String family = fieldName.split("\\.")[0];
			String column = fieldName.split("\\.")[1];
			//验证 family 和 column 正确性
			Map<String, Map<String, DataType>> familyMap = hBaseTableSchema.getFamilyMap();
			// The field must exist in the schema, because its declared DataType is needed to
			// encode the literal the same way stored cells are encoded.
			if (!familyMap.containsKey(family)
					|| !familyMap.get(family).containsKey(column)) {
				LOG.warn("Unexpected field name '{}' in filter. Table schema doesn't contain such field.", fieldName);
				return null;
			}
			byte[] familyBytes = family.getBytes(charset);
			byte[] columnBytes = column.getBytes(charset);
			DataType dataType = familyMap.get(family).get(column);

			// 由于 数据类型(dataType) 补齐是根据不同 LogicalType 的，因此需要进行序列化封装，才能进行 byte[] 转化
			RowData wrappedValue = GenericRowData.of(HBaseSerdeUtils.convertFromExternal(value, dataType));
			byte[] binaryValue =
					HBaseSerde.createNullableFieldEncoder(dataType.getLogicalType(), nullStringBytes).encode(wrappedValue, 0);

			// 如果是 EQUAL 和 NOT_EQUAL, 只需要一个 SingleColumnValueFilter 即可
			if (compareOp.equals(CompareFilter.CompareOp.EQUAL)
					|| compareOp.equals(CompareFilter.CompareOp.NOT_EQUAL)) {
				SingleColumnValueFilter filter =
						new SingleColumnValueFilter(familyBytes, columnBytes, compareOp, binaryValue);

				// For a non-null literal, rows that lack the column are dropped. For a null
				// literal, they are kept, since a missing cell may stand for null.
				filter.setFilterIfMissing(value != null);
				return filter;
			} else {
				// 非 EQUAL 和 NOT_EQUAL, 需要先用 row key 的算法算出区间，然后根据区间创建 SingleColumnValueFilter
				int columnLength = HBaseTypeUtils.calculateTypeLength(dataType);
				if (columnLength < 0) {
					columnLength = 0;
				}

				HBaseBaseIntervalAnalyzer columnFilterAnalyzer = HBaseBaseIntervalAnalyzer.forDataType(dataType, columnLength);
				ScanInterval[] scanIntervals = columnFilterAnalyzer.calculateInterval(binaryValue, compareOp);

				// A null interval array means the comparison cannot be expressed, so the field is
				// left out of the filter.
				if (scanIntervals == null) {
					return null;
				}

				FilterList filterList = new FilterList(FilterList.Operator.MUST_PASS_ONE);

				for (ScanInterval scanInterval : scanIntervals) {
					// The no-arg FilterList is MUST_PASS_ALL, so a start and a stop bound together
					// bound the value from both sides.
					FilterList intervalFilter = new FilterList();

					// An empty start array marks an open lower bound, so no lower filter is added.
					// The same holds for the stop array below.
					if (scanInterval.getStartRow().length != 0) {
						// 如果 起始值 为空，则说明 不需要添加 SingleColumnValueFilter
						// 进入此 if 表示 起始值 不为空
						CompareFilter.CompareOp startCompareOp =
								scanInterval.isIncludeStartRow() ? CompareFilter.CompareOp.GREATER_OR_EQUAL :
										CompareFilter.CompareOp.GREATER;

						SingleColumnValueFilter startFilter =
								new SingleColumnValueFilter(familyBytes, columnBytes, startCompareOp, scanInterval.getStartRow());
						intervalFilter.addFilter(startFilter);
					}
					if (scanInterval.getStopRow().length != 0) {
						// 如果 结束值 为空，则说明 不需要添加 SingleColumnValueFilter
						// 进入此 if 表示 结束值 不为空
						CompareFilter.CompareOp stopCompareOp =
								scanInterval.isIncludeStopRow() ? CompareFilter.CompareOp.LESS_OR_EQUAL :
										CompareFilter.CompareOp.LESS;
						SingleColumnValueFilter stopFilter =
								new SingleColumnValueFilter(familyBytes, columnBytes, stopCompareOp, scanInterval.getStopRow());
						intervalFilter.addFilter(stopFilter);
					}
					// 进行个合并
					if (intervalFilter.getFilters().size() == 2) {
						// 说明有两个
						filterList.addFilter(intervalFilter);
					} else if (intervalFilter.getFilters().size() == 1) {
						// 说明有一个
						filterList.addFilter(intervalFilter.getFilters().get(0));
					}
				}
				// One interval, such as [v, +inf) for GREATER_OR_EQUAL, is returned as its bare
				// filter. Several intervals stay ORed together.
				if (filterList.size() == 1) {
					return filterList.getFilters().get(0);
				}
				return filterList;
			}
		} else {
			LOG.warn("Unexpected field name '{}' in filter. It is not row key field and doesn't contain family " +
					"prefix.", fieldName);
			return null;
		}
	}

	private Filter makeFilter(FilterList.Operator operator, ResolvedExpression leftExpr, ResolvedExpression rightExpr) {
		FilterList filterList = new FilterList(operator);
		// Both sides are translated separately, and each may be null.
		Filter left = makeFilterList(leftExpr);
		Filter right = makeFilterList(rightExpr);
		if (left != null) {
			filterList.addFilter(left);
		}
		if (right != null) {
			filterList.addFilter(right);
		}
		// With both sides present, an OR goes through mergeFilter to combine row ranges, while an
		// AND is returned as the list.
		if (filterList.getFilters().size() > 1) {
			return operator == FilterList.Operator.MUST_PASS_ONE ? mergeFilter(filterList) : filterList;
		} else if (filterList.getFilters().size() == 1) {
			// If one side of an OR is untranslatable, the whole OR is dropped: filtering on the
			// other side alone would wrongly exclude rows matched only by the missing side. For
			// AND, the remaining side admits a superset, so it is kept.
			return operator == FilterList.Operator.MUST_PASS_ONE ? null : filterList.getFilters().get(0);
		} else {
			return null;
		}
	}

	/**
	 * 合并 OR 过滤器中的 MultiRowRangeFilter
	 */
	private Filter mergeFilter(Filter filter) {
		if (filter instanceof FilterList) {
			FilterList filterList = (FilterList) filter;
			if (filterList.getOperator() == FilterList.Operator.MUST_PASS_ONE) {
				// Nested OR lists are flattened first. For example, OR(rangeA, OR(rangeB, colC))
				// yields [rangeA, rangeB, colC].
				List<Filter> filters = getAllFilterOfOR(Collections.singletonList(filter));
				List<MultiRowRangeFilter.RowRange> mergeList = new ArrayList<>();
				FilterList newFilterList = new FilterList(FilterList.Operator.MUST_PASS_ONE);
				// Row range filters are pooled into mergeList and everything else is kept as is,
				// so the example becomes OR(colC, MultiRowRangeFilter(rangeA, rangeB)).
				for (Filter e : filters) {
					if (e instanceof MultiRowRangeFilter) {
						mergeList.addAll(((MultiRowRangeFilter) e).getRowRanges());
					} else {
						newFilterList.addFilter(e);
					}
				}
				try {
					if (!mergeList.isEmpty()) {
						newFilterList.addFilter(new MultiRowRangeFilter(mergeList));
					} else {
						// Without any row range filter there is nothing to merge, and the original
						// list is returned unchanged.
						return filter;
					}
				} catch (IOException ignore) {
				}
				LOG.debug("before optimize " + filter + " and after optimize " + newFilterList);
				// If only the merged range filter remains, it is returned on its own rather than
				// inside a one-element list.
				return newFilterList.getFilters().size() == 1 ? newFilterList.getFilters().get(0) : newFilterList;
			} else {
				return filter;
			}
		} else {
			return filter;
		}
	}

	private List<Filter> getAllFilterOfOR(List<Filter> filterList) {
		List<Filter> newList = new ArrayList<>();
		for (Filter filter : filterList) {
			// Only MUST_PASS_ONE lists are opened, recursively. AND lists and single filters are
			// kept whole, because splitting an AND into OR members would change its meaning.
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
