package org.apache.flink.table.planner.plan.rules.logical;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.rules.FilterJoinRule;
import org.apache.flink.annotation.Internal;
import org.apache.flink.table.planner.plan.rules.logical.enrich.EnrichedRels;

/**
 * Planner rule that pushes a {@link Filter} into a {@link Join}.
 *
 * @see FilterJoinRule.FilterIntoJoinRule
 */
@Internal
public final class EnrichedFilterIntoJoinRule extends FilterJoinRule.FilterIntoJoinRule {

    public static final RelOptRule INSTANCE = new EnrichedFilterIntoJoinRule();

    private final EnrichedRels enrichedRels;

    private EnrichedFilterIntoJoinRule() {
        super(FilterJoinRule.FilterIntoJoinRule.Config.DEFAULT);
        this.enrichedRels = EnrichedRels.filterJoin();
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        Filter filter = call.rel(0);
        Join join = call.rel(1);

        // push a filter into a join
        final RelNode newFilter = enrichedRels.enrich(call.builder(), filter, join);
        // same instance means the `Filter` was not enriched
        if (filter == newFilter) {
            // Nothing was implied, so the matched filter and join are pushed exactly as the parent
            // rule would push them.
            perform(call, filter, join);
        } else {
            // An enriched result is a Filter built over the possibly rebuilt join, so both rels
            // passed on come from it rather than from the matched operands.
            perform(call, (Filter) newFilter, (Join) newFilter.getInput(0));
        }
    }
}
