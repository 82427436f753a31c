/*
 * Parse-tree node for a DECLARE block. It holds one DeclareUnit per declared variable, each with a
 * name, a data type and an initial-value expression. None of these are exposed as operands, so
 * consumers must read them through getDeclareList and the unit getters.
 */
package org.apache.flink.sql.parser.ddl.scalar.statements;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlDataTypeSpec;
import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;

/**
 * 变量定义语句.
 *
 * <pre> DECLARE
 *     variable type DEFAULT expression;
 * </pre>
 */
public class SqlScalarDeclareStatement extends SqlScalarStatement {
	/**
	 * The caller's list is stored without copying and keeps the order the units were passed in,
	 * one unit per declared variable.
	 */
	private final List<DeclareUnit> declareList;

	public SqlScalarDeclareStatement(SqlParserPos pos, List<DeclareUnit> declareList) {
		super(pos);
		this.declareList = declareList;
	}

	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		return Collections.emptyList();
	}

	public List<DeclareUnit> getDeclareList() {
		return declareList;
	}

	/**
	 * 单个变量定义单元， 对应一行变量的声明.
	 */
	public static class DeclareUnit {
		private final SqlIdentifier identifier;
		private final SqlDataTypeSpec dataTypeSpec;
		/**
		 * This is the expression after DEFAULT in the syntax above. It is stored as passed, with
		 * no null check in this class.
		 */
		private final SqlNode initExpression;

		public DeclareUnit(SqlIdentifier identifier,
				SqlDataTypeSpec dataTypeSpec,
				SqlNode initExpression) {
			this.identifier = identifier;
			this.dataTypeSpec = dataTypeSpec;
			this.initExpression = initExpression;
		}

		public SqlIdentifier getIdentifier() {
			return identifier;
		}

		public SqlDataTypeSpec getDataTypeSpec() {
			return dataTypeSpec;
		}

		public SqlNode getInitExpression() {
			return initExpression;
		}
	}
}
