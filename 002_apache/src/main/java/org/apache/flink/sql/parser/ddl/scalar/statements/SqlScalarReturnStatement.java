/*
 * Parse-tree node for a RETURN statement. It carries the returned expression as its sole operand.
 */
package org.apache.flink.sql.parser.ddl.scalar.statements;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;

/**
 * Sql node for return statement.
 *
 * <pre> RETURN expression;
 * </pre>
 */
public class SqlScalarReturnStatement extends SqlScalarStatement {
	private final SqlNode returnExpression;

	public SqlScalarReturnStatement(SqlParserPos pos, SqlNode returnExpression) {
		super(pos);
		this.returnExpression = returnExpression;
	}


	public SqlNode getReturnExpression() {
		return returnExpression;
	}

	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		// This always holds exactly one element. A null returnExpression still yields a size-one
		// list whose only entry is null, because singletonList accepts null.
		return Collections.singletonList(returnExpression);
	}
}
