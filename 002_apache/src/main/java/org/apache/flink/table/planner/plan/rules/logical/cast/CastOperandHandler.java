package org.apache.flink.table.planner.plan.rules.logical.cast;

import java.util.Arrays;
import java.util.List;
import java.util.function.BinaryOperator;

import org.apache.calcite.rex.RexNode;

/**
 * When the types of the compared operand are inconsistent, implicit conversion is handled here to
 * avoid errors in the runtime.
 */
public abstract class CastOperandHandler {

    /**
     * Requires at least two operands, and only the first two are inspected. Both orders are
     * checked because the mismatched type may sit on either side of the comparison.
     */
    boolean isSuitable(List<RexNode> ops) {
        return checkOperands(ops.get(0), ops.get(1)) || checkOperands(ops.get(1), ops.get(0));
    }

    /**
     * Returns true when o0 is the operand to cast and o1 supplies the target type.
     */
    abstract boolean checkOperands(RexNode o0, RexNode o1);

    List<RexNode> castSuitableOperand(
            List<RexNode> ops, BinaryOperator<RexNode> attempCastToType) {
        // Call only after isSuitable returned true: if the first order fails, the second is
        // assumed to hold. The result always has exactly two elements, so operands past the second
        // are not carried over.
        return checkOperands(ops.get(0), ops.get(1))
                ? Arrays.asList(attempCastToType.apply(ops.get(0), ops.get(1)), ops.get(1))
                : Arrays.asList(ops.get(0), attempCastToType.apply(ops.get(1), ops.get(0)));
    }
}
