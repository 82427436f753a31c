/*
 * Parse-tree node for an assignment statement. It pairs the assigned target with the expression
 * whose value it receives, and reports both as operands.
 */
package org.apache.flink.sql.parser.ddl.scalar.statements;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;

/**
 * 赋值语句.
 *
 * <pre> identifier := expression;</pre>
 */
public class SqlScalarAssigmentStatement extends SqlScalarStatement {
	private final SqlNode target;
	private final SqlNode expression;

	public SqlScalarAssigmentStatement(SqlParserPos pos,
			SqlNode target,
			SqlNode expression) {
		super(pos);
		this.target = target;
		this.expression = expression;
	}

	public SqlNode getTarget() {
		return target;
	}

	public SqlNode getExpression() {
		return expression;
	}

	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		// The order is target first, then expression. Consumers reading operands by index, such as
		// position 0 for the target, rely on it.
		return Arrays.asList(target, expression);
	}
}
