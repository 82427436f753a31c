package org.apache.flink.table.planner.plan.utils;

import java.util.List;

import org.apache.calcite.rex.RexNode;
import org.apache.flink.table.planner.calcite.FlinkTypeFactory;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.utils.LogicalTypeCasts;

/** Type checks on the two operands of a binary comparison. */
public final class OperandCastUtils {

    private OperandCastUtils() {}

    /** True when both operands have the same type, nullability aside. */
    public static boolean equalsOperandsTypes(List<RexNode> operands) {
        return typeOf(operands, 0).copy(true).equals(typeOf(operands, 1).copy(true));
    }

    /** True when the first operand can be cast to the type of the second. */
    public static boolean canLeftOperandCastToRightOperand(List<RexNode> operands) {
        return LogicalTypeCasts.supportsExplicitCast(typeOf(operands, 0), typeOf(operands, 1));
    }

    /** True when the second operand can be cast to the type of the first. */
    public static boolean canRightOperandCastToLeftOperand(List<RexNode> operands) {
        return LogicalTypeCasts.supportsExplicitCast(typeOf(operands, 1), typeOf(operands, 0));
    }

    private static LogicalType typeOf(List<RexNode> operands, int index) {
        return FlinkTypeFactory.toLogicalType(operands.get(index).getType());
    }
}
