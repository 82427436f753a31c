/*
 * Carries the size expression of an array constructor inside an operator of kind OTHER, and
 * getSize returns the node given at construction.
 */
package org.apache.flink.sql.parser.ddl.scalar.expressions;

import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlSpecialOperator;

public class SqlScalarArraySizeConstructor extends SqlSpecialOperator {
    private final SqlNode size;

    public SqlScalarArraySizeConstructor(SqlNode size) {
        super("ARRAY_SIZE_CONSTRUCTOR", SqlKind.OTHER);
        this.size = size;
    }

    public SqlNode getSize() {
        return size;
    }
}
