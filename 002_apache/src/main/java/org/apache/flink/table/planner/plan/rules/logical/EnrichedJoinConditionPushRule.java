/*
 * Handles a matched Join by first letting EnrichedRels, in its join form, add implied predicates
 * to it. The resulting node is then passed to the inherited JoinConditionPushRule perform step
 * with no filter. The rule is a singleton, built with the default push-rule config.
 */
package org.apache.flink.table.planner.plan.rules.logical;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.rules.FilterJoinRule;
import org.apache.flink.annotation.Internal;
import org.apache.flink.table.planner.plan.rules.logical.enrich.EnrichedRels;

/**
 * The rule simply enriches the FilterJoinRule.JoinConditionPushRule by predicates implied from
 * JoinType.
 *
 * @see EnrichedRels
 */
@Internal
public final class EnrichedJoinConditionPushRule extends FilterJoinRule.JoinConditionPushRule {
    public static final RelOptRule INSTANCE = new EnrichedJoinConditionPushRule();

    private final EnrichedRels enrichedRels = EnrichedRels.join();

    private EnrichedJoinConditionPushRule() {
        super(JoinConditionPushRuleConfig.DEFAULT);
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        final EnrichedRels.Config config = new EnrichedRels.Config(call);
        // call.rel(0) is the matched join; the result is cast back to Join, which fails if enrich
        // returns another kind of node.
        final RelNode newJoin = enrichedRels.enrich(config, call.builder(), call.rel(0));
        // this round implied predicates are treated as join predicates
        perform(call, null, (Join) newJoin);
    }
}
