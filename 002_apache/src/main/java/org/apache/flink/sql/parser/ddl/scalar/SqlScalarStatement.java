/*
 * Common base for the scalar-function statement nodes. Each subclass inherits one shared special
 * operator of kind OTHER and must supply its own getOperandList.
 */
package org.apache.flink.sql.parser.ddl.scalar;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.SqlSpecialOperator;
import org.apache.calcite.sql.parser.SqlParserPos;

/**
 * Base class for all statement syntax sql node.
 */
public abstract class SqlScalarStatement extends SqlCall {
	/**
	 * This operator is static and shared. The shown subclasses do not override getOperator, so
	 * they are told apart by Java class, not by operator.
	 */
	private static final SqlSpecialOperator OPERATOR =
			new SqlSpecialOperator("SCALAR_FUNCTION_STATEMENT", SqlKind.OTHER);

	public SqlScalarStatement(SqlParserPos pos) {
		super(pos);
	}

	@Nonnull
	@Override
	public SqlOperator getOperator() {
		return OPERATOR;
	}
}
