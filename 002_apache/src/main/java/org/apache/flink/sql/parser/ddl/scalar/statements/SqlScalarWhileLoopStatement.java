/*
 * Parse-tree node for a WHILE loop. It holds the loop condition and the body statements; only the
 * condition is exposed as an operand.
 */
package org.apache.flink.sql.parser.ddl.scalar.statements;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;

/**
 * While loop statement.
 *
 * <pre> WHILE condition LOOP
 *     statements;
 * END LOOP;
 * </pre>
 */
public class SqlScalarWhileLoopStatement extends SqlScalarStatement {

	private final SqlNode condition;
	/**
	 * The caller's list of body statements is stored as is, in the order given.
	 */
	private final List<SqlScalarStatement> statements;


	public SqlScalarWhileLoopStatement(SqlParserPos pos, SqlNode condition, List<SqlScalarStatement> statements) {
		super(pos);
		this.condition = condition;
		this.statements = statements;
	}


	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		// The single operand is the condition. The body stays out of the operand list and is read
		// through getStatements.
		return Collections.singletonList(condition);
	}

	public SqlNode getCondition() {
		return condition;
	}

	public List<SqlScalarStatement> getStatements() {
		return statements;
	}
}
