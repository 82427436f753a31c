/*
 * Matches only the exact type names FLOAT and DOUBLE, in either order, so other approximate types
 * are ignored; the FLOAT side goes first to the caller's cast function.
 */
package org.apache.flink.table.planner.plan.rules.logical.cast;

import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.type.SqlTypeName;

public class FloatToDoubleCastOperandHandler extends CastOperandHandler {

    static final FloatToDoubleCastOperandHandler HANDLER = new FloatToDoubleCastOperandHandler();

    @Override
    boolean checkOperands(RexNode o0, RexNode o1) {
        return o0.getType().getSqlTypeName().equals(SqlTypeName.FLOAT)
                && o1.getType().getSqlTypeName().equals(SqlTypeName.DOUBLE);
    }
}
