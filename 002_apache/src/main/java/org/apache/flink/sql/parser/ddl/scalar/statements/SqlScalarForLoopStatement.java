/*
 * Parse-tree node for a counted FOR loop. It keeps the loop variable, the start and end bounds,
 * the step expression, a reverse flag and the body. The variable and the three bound expressions
 * are its operands; the reverse flag and the body are reachable only through getters.
 */
package org.apache.flink.sql.parser.ddl.scalar.statements;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;

/**
 * For loop statement.
 *
 * <pre> FOR identifier IN [reverse] start..end [by step] LOOP
 *     statements;
 * END LOOP;
 * </pre>
 */
public class SqlScalarForLoopStatement extends SqlScalarStatement {
	private final SqlIdentifier identifier;
	private final SqlNode start;
	private final SqlNode end;
	/**
	 * This is the expression from the optional BY clause. It is stored as passed, without a check
	 * for null.
	 */
	private final SqlNode step;
	private final boolean isReverse;
	private final List<SqlScalarStatement> statements;

	public SqlScalarForLoopStatement(
			SqlParserPos pos,
			SqlIdentifier identifier,
			SqlNode start,
			SqlNode end,
			SqlNode step,
			boolean isReverse,
			List<SqlScalarStatement> statements) {
		super(pos);
		this.identifier = identifier;
		this.start = start;
		this.end = end;
		this.step = step;
		this.isReverse = isReverse;
		this.statements = statements;
	}

	public SqlIdentifier getIdentifier() {
		return identifier;
	}

	public SqlNode getStart() {
		return start;
	}

	public SqlNode getEnd() {
		return end;
	}

	public SqlNode getStep() {
		return step;
	}

	public boolean isReverse() {
		return isReverse;
	}

	public List<SqlScalarStatement> getStatements() {
		return statements;
	}

	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		// The order is fixed as variable, start, end, step. If step is null, the list still has
		// four elements, and the last one is null.
		return Arrays.asList(identifier, start, end, step);
	}
}
