/*
 * Parse-tree node for an EXIT statement. Its only content is the optional WHEN condition.
 */
package org.apache.flink.sql.parser.ddl.scalar.statements;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;

/**
 * Exit 语句, 只能出现在循环语句中.
 *
 * <pre> EXIT [ WHEN expression ] ;
 * </pre>
 */
public class SqlScalarExitStatement extends SqlScalarStatement {
	private final SqlNode whenSection;

	public SqlScalarExitStatement(SqlParserPos pos, SqlNode whenSection) {
		super(pos);
		this.whenSection = whenSection;
	}


	@Nonnull
	@Override
	public List<SqlNode> getOperandList() {
		// If whenSection is null, the list still has size one and holds a null element, because
		// singletonList accepts null.
		return Collections.singletonList(whenSection);
	}

	public SqlNode getWhenSection() {
		return whenSection;
	}
}
