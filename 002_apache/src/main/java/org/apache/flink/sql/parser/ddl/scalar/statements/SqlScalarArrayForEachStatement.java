/*
 * Parse-tree node for a FOREACH loop over an array. It holds the loop variable, the array
 * expression and the body statements. The first two are exposed as operands; the body is reachable
 * only through its getter.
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
 * Array Foreach loop statement.
 *
 * <pre> FOREACH itemTempVariable IN ARRAY arrayTempVariable LOOP
 *     statements;
 * END LOOP;
 * </pre>
 */
public class SqlScalarArrayForEachStatement extends SqlScalarStatement {
	private final SqlIdentifier identifier;
	/**
	 * The caller's list reference is stored as is. It is absent from getOperandList, so a walk
	 * over operands does not reach the loop body.
	 */
	private final List<SqlScalarStatement> statements;
	private final SqlNode target;

	public SqlScalarArrayForEachStatement(SqlParserPos pos,
			SqlIdentifier identifier,
			List<SqlScalarStatement> statements,
			SqlNode target) {
		super(pos);
		this.identifier = identifier;
		this.statements = statements;
		this.target = target;
	}

	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		// The order is variable first, then array expression. Readers that fetch operands by index
		// depend on this order.
		return Arrays.asList(identifier, target);
	}

	public SqlIdentifier getIdentifier() {
		return identifier;
	}

	public List<SqlScalarStatement> getStatements() {
		return statements;
	}

	public SqlNode getTarget() {
		return target;
	}
}
