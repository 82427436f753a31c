package org.apache.flink.table.planner.plan.rules.logical;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.logical.LogicalJoin;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;

/**
 * Rewrites a LogicalJoin whose condition compares operands of different but castable types.
 * matches tests the join condition with a new SupportCastChecker. onMatch sends the condition
 * through the casting shuttle and registers a copy of the join with the new condition. The left
 * and right inputs, the join type and the semi-join flag are carried over unchanged.
 */
public class FlinkLogicalCastOperandJoinConditionRule extends AbstractFlinkLogicalCastOperandRule {

    public static final FlinkLogicalCastOperandJoinConditionRule INSTANCE =
            new FlinkLogicalCastOperandJoinConditionRule();

    private FlinkLogicalCastOperandJoinConditionRule() {
        super(operand(LogicalJoin.class, any()), "FlinkLogicalCastOperandJoinConditionRule");
    }

    @Override
    public boolean matches(RelOptRuleCall call) {
        LogicalJoin join = (LogicalJoin) call.getRelList().get(0);
        SupportCastChecker supportCastChecker = new SupportCastChecker();
        RexNode condition = join.getCondition();

        // Only a condition that is a call can match; a literal TRUE condition, for example, is
        // skipped.
        return (condition instanceof RexCall) && condition.accept(supportCastChecker);
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        LogicalJoin join = (LogicalJoin) call.getRelList().get(0);
        RexNode condition = join.getCondition();

        CastingOperandComparingExpression castingOperandComparingExpression =
                createCastingOperandComparingExpressionVisitor(join);
        // Comparisons anywhere inside the condition, such as both sides of an AND, are rewritten
        // in one pass.
        condition = condition.accept(castingOperandComparingExpression);

        // All other join settings are copied from the original, so only the condition differs.
        LogicalJoin newJoin =
                join.copy(
                        join.getTraitSet(),
                        condition,
                        join.getLeft(),
                        join.getRight(),
                        join.getJoinType(),
                        join.isSemiJoinDone());
        call.transformTo(newJoin);
    }
}
