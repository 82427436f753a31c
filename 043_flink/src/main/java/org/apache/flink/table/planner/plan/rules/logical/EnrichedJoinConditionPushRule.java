package org.apache.flink.table.planner.plan.rules.logical;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.rules.FilterJoinRule;
import org.apache.flink.annotation.Internal;
import org.apache.flink.table.planner.plan.rules.logical.enrich.EnrichedRels;

/**
 * Planner rule to push a {@link Join} condition into its children.
 * The join condition is first enriched with implied predicates
 * that can be pushed to either side.
 *
 * @see FilterJoinRule.JoinConditionPushRule
 */
@Internal
public final class EnrichedJoinConditionPushRule extends FilterJoinRule.JoinConditionPushRule {

    public static final RelOptRule INSTANCE = new EnrichedJoinConditionPushRule();

    private final EnrichedRels enrichedRels;

    private EnrichedJoinConditionPushRule() {
        super(FilterJoinRule.JoinConditionPushRule.Config.DEFAULT);
        this.enrichedRels = EnrichedRels.join();
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        // rel(0) is the matched Join; enrich returns either that same join or a copy with an
        // enriched condition.
        final RelNode newJoin = enrichedRels.enrich(call.builder(), call.rel(0));
        // There is no filter above this join, so null is passed. Only the join condition, with any
        // implied side predicates, is pushed into the inputs.
        perform(call, null, (Join) newJoin);
    }
}
