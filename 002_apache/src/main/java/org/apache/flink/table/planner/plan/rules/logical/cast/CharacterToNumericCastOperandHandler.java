/*
 * Matches a character operand paired with a numeric one, in either order; since it is first in the
 * handler list, it is tried before the other two.
 */
package org.apache.flink.table.planner.plan.rules.logical.cast;

import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.type.SqlTypeUtil;

public class CharacterToNumericCastOperandHandler extends CastOperandHandler {

    static final CharacterToNumericCastOperandHandler HANDLER =
            new CharacterToNumericCastOperandHandler();

    @Override
    boolean checkOperands(RexNode o0, RexNode o1) {
        return SqlTypeUtil.isCharacter(o0.getType()) && SqlTypeUtil.isNumeric(o1.getType());
    }
}
