/*
 * Rewrites a LogicalFilter whose condition compares operands of different but castable types,
 * inserting a CAST through the shared shuttle. matches runs a new SupportCastChecker on the
 * condition. onMatch rewrites the whole condition and registers a copy of the filter holding the
 * new condition.
 */
package org.apache.flink.table.planner.plan.rules.logical;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.logical.LogicalFilter;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;

public class FlinkLogicalCastOperandFilterRule extends AbstractFlinkLogicalCastOperandRule {

    public static final FlinkLogicalCastOperandFilterRule INSTANCE =
            new FlinkLogicalCastOperandFilterRule();

    private FlinkLogicalCastOperandFilterRule() {
        super(operand(LogicalFilter.class, any()), "FlinkPhysicalCastOperandFilterRule");
    }

    @Override
    public boolean matches(RelOptRuleCall call) {
        LogicalFilter filter = (LogicalFilter) call.getRelList().get(0);
        SupportCastChecker supportCastChecker = new SupportCastChecker();
        RexNode condition = filter.getCondition();

        // A condition that is not a call, such as a bare boolean column or a literal, never
        // matches.
        return (condition instanceof RexCall) && condition.accept(supportCastChecker);
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        LogicalFilter filter = (LogicalFilter) call.getRelList().get(0);
        RexNode condition = filter.getCondition();
        CastingOperandComparingExpression castingOperandComparingExpression =
                createCastingOperandComparingExpressionVisitor(filter);

        // The whole condition goes through the shuttle, which rewrites only the comparisons the
        // checker approves.
        RexNode newCondition = condition.accept(castingOperandComparingExpression);
        // The copy keeps the input and traits, so only the condition differs from the original.
        LogicalFilter newFilter = filter.copy(filter.getTraitSet(), filter.getInput(), newCondition);
        call.transformTo(newFilter);
    }
}
