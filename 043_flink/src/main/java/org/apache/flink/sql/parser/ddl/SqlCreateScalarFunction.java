/*
 * Models a parsed CREATE SCALAR FUNCTION statement as a Calcite create node. The constructor keeps
 * the function name, parameter declarations, return type and body statements, and wraps the local
 * declaration list in a SqlScalarDeclareStatement. getOperandList exposes only the name, return
 * type and body as child nodes, so parameters and declarations are reached only through their
 * getters.
 */
package org.apache.flink.sql.parser.ddl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.sql.SqlCreate;
import org.apache.calcite.sql.SqlDataTypeSpec;
import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlSpecialOperator;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement;
import org.apache.flink.sql.parser.ddl.scalar.statements.SqlScalarDeclareStatement;

public class SqlCreateScalarFunction extends SqlCreate {
    /**
     * One operator shared by every instance; its kind CREATE_FUNCTION is the kind Calcite reports
     * for these nodes.
     */
    public static final SqlSpecialOperator OPERATOR =
            new SqlSpecialOperator("CREATE SCALAR FUNCTION", SqlKind.CREATE_FUNCTION);

    private final SqlIdentifier functionIdentifier;
    private final List<SqlScalarDeclareStatement.DeclareUnit> arguments;
    private final List<SqlScalarStatement> statements;
    private final SqlScalarDeclareStatement declareStatement;
    private final SqlDataTypeSpec returns;

    public SqlCreateScalarFunction(
            SqlParserPos pos, boolean replace, SqlIdentifier functionIdentifier,
            List<SqlScalarDeclareStatement.DeclareUnit> arguments, SqlDataTypeSpec returns,
            List<SqlScalarDeclareStatement.DeclareUnit> declareList,
            List<SqlScalarStatement> statements) {
        // The replace flag becomes the OR REPLACE setting, while IF NOT EXISTS is always passed as
        // false.
        super(OPERATOR, pos, replace, false);

        this.functionIdentifier = functionIdentifier;
        this.arguments = arguments;
        this.returns = returns;
        // The declaration node reuses the whole statement's parser position, and the list is
        // stored as given, not copied.
        this.declareStatement = new SqlScalarDeclareStatement(pos, declareList);
        this.statements = statements;
    }

    @Nonnull
    @Override
    public List<SqlNode> getOperandList() {
        // A new list is built on each call with the name, then the return type, then each body
        // statement in order, so two statements give four operands.
        List<SqlNode> operands = new ArrayList<>();
        operands.add(functionIdentifier);
        operands.add(returns);
        operands.addAll(statements);

        return operands;
    }

    public SqlIdentifier getFunctionIdentifier() {
        return functionIdentifier;
    }

    public List<SqlScalarDeclareStatement.DeclareUnit> getArguments() {
        return arguments;
    }

    public List<SqlScalarStatement> getStatements() {
        return statements;
    }

    public SqlDataTypeSpec getReturns() {
        return returns;
    }

    public SqlScalarDeclareStatement getDeclareStatement() {
        return declareStatement;
    }
}
