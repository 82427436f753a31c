/*
 * Builds a CREATE SCALAR FUNCTION node directly from parts, as the parser would, and checks where
 * each part can be read back. Only the name, return type and body statements are operands.
 * Declarations come back inside a single declare statement, and arguments and the replace flag
 * through their own getters. A last check confirms that an array-size constructor returns the size
 * node it was given.
 */
package org.apache.flink.sql.parser.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.apache.calcite.sql.SqlBasicTypeNameSpec;
import org.apache.calcite.sql.SqlDataTypeSpec;
import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlLiteral;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;
import org.apache.flink.sql.parser.ddl.scalar.expressions.SqlScalarArraySizeConstructor;
import org.apache.flink.sql.parser.ddl.scalar.statements.SqlScalarDeclareStatement.DeclareUnit;
import org.apache.flink.sql.parser.ddl.scalar.statements.SqlScalarReturnStatement;
import org.junit.jupiter.api.Test;

/** J4: CREATE SCALAR FUNCTION nodes built as a parser would build them. */
class SqlCreateScalarFunctionTest {

    /**
     * All nodes share the zero position, since no source text is parsed.
     */
    private static final SqlParserPos POS = SqlParserPos.ZERO;

    @Test
    void operandsAreNameReturnTypeAndStatementsWithDeclarationsWrappedOnce() {
        SqlIdentifier name = new SqlIdentifier("plus_one", POS);
        SqlDataTypeSpec intType =
                new SqlDataTypeSpec(new SqlBasicTypeNameSpec(SqlTypeName.INTEGER, POS), POS);
        // Argument x has no default, so the third part is null.
        DeclareUnit x = new DeclareUnit(new SqlIdentifier("x", POS), intType, null);
        // Local tmp is declared with the initial value 1.
        DeclareUnit tmp =
                new DeclareUnit(
                        new SqlIdentifier("tmp", POS),
                        intType,
                        SqlLiteral.createExactNumeric("1", POS));
        SqlScalarStatement ret = new SqlScalarReturnStatement(POS, new SqlIdentifier("tmp", POS));

        // The parts in order are: position, replace flag (true), name, arguments, return type,
        // declarations, statements.
        SqlCreateScalarFunction create =
                new SqlCreateScalarFunction(
                        POS, true, name, List.of(x), intType, List.of(tmp), List.of(ret));

        // Arguments and declarations are absent from the operand list, so code walking operands
        // reaches only name, return type and statements.
        assertEquals(List.<SqlNode>of(name, intType, ret), create.getOperandList());
        // The declaration list is wrapped in exactly one declare statement and comes back
        // unchanged through it.
        assertEquals(List.of(tmp), create.getDeclareStatement().getDeclareList());
        assertEquals(List.of(x), create.getArguments());
        assertEquals(true, create.getReplace());

        SqlNode size = SqlLiteral.createExactNumeric("3", POS);
        // getSize returns the very node given, not a copy.
        assertSame(size, new SqlScalarArraySizeConstructor(size).getSize());
    }
}
