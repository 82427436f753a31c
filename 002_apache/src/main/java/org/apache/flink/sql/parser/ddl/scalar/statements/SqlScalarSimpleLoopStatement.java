/*
 * Parse-tree node for an unconditional LOOP block that holds only its body statements.
 */
package org.apache.flink.sql.parser.ddl.scalar.statements;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;

/**
 * Simple loop statement.
 *
 * <pre> LOOP
 *     statements;
 * END LOOP;
 * </pre>
 */
public class SqlScalarSimpleLoopStatement extends SqlScalarStatement {

	private final List<SqlScalarStatement> statements;

	public SqlScalarSimpleLoopStatement(SqlParserPos pos, List<SqlScalarStatement> statements) {
		super(pos);
		this.statements = statements;
	}


	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		// There are no operands, since this loop has no condition. The body is reached only via
		// getStatements, so operand-based traversal sees no children here.
		return Collections.emptyList();
	}

	public List<SqlScalarStatement> getStatements() {
		return statements;
	}
}
