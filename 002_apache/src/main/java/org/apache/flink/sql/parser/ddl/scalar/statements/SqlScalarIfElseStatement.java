/*
 * Parse-tree node for an IF statement with optional ELSIF and ELSE branches. The first branch and
 * each ELSIF branch are ConditionNode pairs of a condition and its statements; the ELSE branch is
 * a bare statement list. getOperandList returns an empty list, so conditions and bodies are
 * reached only through the getters.
 */
package org.apache.flink.sql.parser.ddl.scalar.statements;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;

/**
 * Sql node of if else statement.
 *
 * <pre> IF expression THEN
 *     statements;
 * [ ELSIF expression THEN
 *     statements; ]
 * [ ELSE
 *     statements; ]
 * END IF;
 *
 * </pre>
 */
public class SqlScalarIfElseStatement extends SqlScalarStatement {
	private final ConditionNode firstConditionNode;
	/**
	 * The ELSIF branches are held in the order of the caller's list, which is stored without
	 * copying.
	 */
	private final List<ConditionNode> elseIfConditionNode;
	/**
	 * The ELSE branch has no condition, so it is a plain statement list rather than a
	 * ConditionNode.
	 */
	private final List<SqlScalarStatement> elseStatements;

	public SqlScalarIfElseStatement(
			SqlParserPos pos,
			ConditionNode firstConditionNode,
			List<ConditionNode> elseIfConditionNode,
			List<SqlScalarStatement> elseStatements) {
		super(pos);
		this.firstConditionNode = firstConditionNode;
		this.elseIfConditionNode = elseIfConditionNode;
		this.elseStatements = elseStatements;
	}

	public ConditionNode getFirstConditionNode() {
		return firstConditionNode;
	}

	public List<ConditionNode> getElseIfConditionNode() {
		return elseIfConditionNode;
	}

	public List<SqlScalarStatement> getElseStatements() {
		return elseStatements;
	}

	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		return Collections.emptyList();
	}

	/**
	 * 判断与执行语句的封装.
	 */
	public static class ConditionNode {
		private final SqlNode condition;
		private final List<SqlScalarStatement> statements;

		public ConditionNode(final SqlNode condition, List<SqlScalarStatement> statements) {
			this.condition = condition;
			this.statements = statements;
		}

		public SqlNode getCondition() {
			return condition;
		}

		public List<SqlScalarStatement> getStatements() {
			return statements;
		}
	}
}
