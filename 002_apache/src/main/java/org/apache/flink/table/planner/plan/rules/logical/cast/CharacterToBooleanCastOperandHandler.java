/*
 * Matches a character operand paired with a boolean one, in either order; the character side goes
 * first to the caller's cast function and the boolean side second.
 */
package org.apache.flink.table.planner.plan.rules.logical.cast;

import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.type.SqlTypeUtil;

public class CharacterToBooleanCastOperandHandler extends CastOperandHandler {

    static final CharacterToBooleanCastOperandHandler HANDLER =
            new CharacterToBooleanCastOperandHandler();

    @Override
    boolean checkOperands(RexNode o0, RexNode o1) {
        return SqlTypeUtil.isCharacter(o0.getType()) && SqlTypeUtil.isBoolean(o1.getType());
    }
}
