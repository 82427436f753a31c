package org.apache.flink.sql.parser;

import org.apache.calcite.sql.SqlJoin;
import org.apache.calcite.sql.SqlLiteral;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlNodeList;
import org.apache.calcite.sql.parser.SqlParserPos;

/**
 * Calcite {@link SqlJoin} can not support joined with `hints`.
 * So override the {@link SqlJoin} and support to extract hints from sql node.
 */
public class FlinkSqlJoin extends SqlJoin {

	/** list of hints to specify the join. **/
	private final SqlNodeList hints;

	public FlinkSqlJoin(
			SqlParserPos pos,
			SqlNode left,
			SqlLiteral natural,
			SqlLiteral joinType,
			SqlNode right,
			SqlLiteral conditionType,
			SqlNode condition,
			SqlNodeList hints) {
		super(pos, left, natural, joinType, right, conditionType, condition);
		this.hints = hints;
	}

	/**
	 * Hints are kept apart from the inherited join operands, so code that only walks the operand
	 * list never sees them and must read them here.
	 */
	public SqlNodeList getHints() {
		return hints;
	}
}
