/*
 * Lets the first registered handler whose type test fits either operand order cast one of the two
 * operands through the caller's function.
 */
package org.apache.flink.table.planner.plan.rules.logical.cast;

import java.util.List;
import java.util.function.BinaryOperator;

import org.apache.calcite.rex.RexNode;

/** Service to auto cast operand with deterministic rules. */
public class CastOperandService {

    public static List<RexNode> castSuitableOperand(
            List<RexNode> ops, BinaryOperator<RexNode> attempCastToType) {
        for (CastOperandHandler rule : CastOperandHandlerList.HANDLERS) {
            if (rule.isSuitable(ops)) {
                return rule.castSuitableOperand(ops, attempCastToType);
            }
        }
        // No handler matched, so the input list itself comes back.
        return ops;
    }
}
