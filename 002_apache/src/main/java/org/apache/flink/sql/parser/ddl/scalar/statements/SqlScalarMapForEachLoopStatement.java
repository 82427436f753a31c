/*
 * Parse-tree node for a FOREACH loop over a map. It holds separate key and value variables, the
 * map expression and the loop body. The three expressions are operands; the body is read only via
 * getStatements.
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
 * Foreach loop on map data.
 *
 * <pre>
 *     FOREACH identifierK, identifierV in map expressions
 *     loop statements
 *     END LOOP
 * </pre>
 */
public class SqlScalarMapForEachLoopStatement extends SqlScalarStatement {
	private final SqlIdentifier key;
	private final SqlIdentifier value;
	private final SqlNode target;
	/**
	 * The body is kept as the caller's list reference and is left out of getOperandList.
	 */
	private final List<SqlScalarStatement> statements;

	public SqlScalarMapForEachLoopStatement(SqlParserPos pos,
			SqlIdentifier key,
			SqlIdentifier value,
			SqlNode target,
			List<SqlScalarStatement> statements) {
		super(pos);
		this.key = key;
		this.value = value;
		this.target = target;
		this.statements = statements;
	}

	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		// The operands are in the order key, value, target. Index-based readers rely on this
		// order; for example, position 2 is the map expression. The body does not appear.
		return Arrays.asList(key, value, target);
	}

	public SqlIdentifier getKey() {
		return key;
	}

	public SqlIdentifier getValue() {
		return value;
	}

	public SqlNode getTarget() {
		return target;
	}

	public List<SqlScalarStatement> getStatements() {
		return statements;
	}
}
