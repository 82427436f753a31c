/*
 * Builds scalar-function statement nodes and a join node directly, as a parser would, and checks
 * which parts each node exposes among its operands and which it holds only in its own fields.
 */
package org.apache.flink.sql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.apache.calcite.sql.JoinConditionType;
import org.apache.calcite.sql.JoinType;
import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlLiteral;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlNodeList;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.statements.SqlScalarIfElseStatement;
import org.apache.flink.sql.parser.ddl.scalar.statements.SqlScalarReturnStatement;
import org.junit.jupiter.api.Test;

/** J7: AST nodes built as a parser would build them. */
class ScalarStatementNodesTest {

    /**
     * The zero position stands for nodes built with no source text behind them.
     */
    private static final SqlParserPos POS = SqlParserPos.ZERO;

    @Test
    void statementsAndJoinKeepTheirPartsOutOfOrInTheOperands() {
        SqlNode x = new SqlIdentifier("x", POS);
        SqlScalarReturnStatement ret = new SqlScalarReturnStatement(POS, x);
        // The condition node pairs x with the single return statement, so the same return instance
        // is reachable from both.
        SqlScalarIfElseStatement ifElse =
                new SqlScalarIfElseStatement(
                        POS,
                        new SqlScalarIfElseStatement.ConditionNode(x, List.of(ret)),
                        List.of(),
                        List.of(ret));
        // A return statement exposes its expression as its only operand.
        assertEquals(List.of(x), ret.getOperandList());
        // The if-else exposes no operands; its branches are reached only through getters such as
        // getFirstConditionNode.
        assertEquals(List.of(), ifElse.getOperandList());
        assertSame(ret, ifElse.getFirstConditionNode().getStatements().get(0));
        // The operator name is the one checked here, not a name specific to if-else.
        assertEquals("SCALAR_FUNCTION_STATEMENT", ifElse.getOperator().getName());

        SqlNodeList hints = new SqlNodeList(List.of(new SqlIdentifier("BROADCAST", POS)), POS);
        FlinkSqlJoin join =
                new FlinkSqlJoin(
                        POS,
                        new SqlIdentifier("a", POS),
                        SqlLiteral.createBoolean(false, POS),
                        JoinType.INNER.symbol(POS),
                        new SqlIdentifier("b", POS),
                        JoinConditionType.NONE.symbol(POS),
                        null,
                        hints);
        // The hints come back as the same list instance that was passed in.
        assertSame(hints, join.getHints());
        // Six operands (left, natural flag, join type, right, condition type, and the null
        // condition), so the hints are held outside the operand list.
        assertEquals(6, join.getOperandList().size());
    }
}
