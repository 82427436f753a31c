/*
 * Handles a Filter placed on top of a Join. First it lets EnrichedRels, in its filter-join form,
 * add implied predicates. It then passes the result to the inherited FilterIntoJoinRule perform
 * step. If enrich returns the same filter instance, the original filter and join are used;
 * otherwise the result is taken apart as a Filter over a Join.
 */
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
 * The rule simply enriches the FilterJoinRule.FilterIntoJoinRule by predicates implied from
 * JoinType.
 *
 * @see EnrichedRels
 */
@Internal
public final class EnrichedFilterIntoJoinRule extends FilterJoinRule.FilterIntoJoinRule {
    public static final RelOptRule INSTANCE = new EnrichedFilterIntoJoinRule();
    /**
     * Held per rule, and the rule is a singleton through INSTANCE, so this one object serves every
     * match.
     */
    private final EnrichedRels enrichedRels = EnrichedRels.filterJoin();

    private EnrichedFilterIntoJoinRule() {
        super(FilterIntoJoinRuleConfig.DEFAULT);
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        // Enrichment settings are derived from the current rule call on each match.
        final EnrichedRels.Config config = new EnrichedRels.Config(call);
        final Filter filter = call.rel(0);
        final Join join = call.rel(1);
        final RelNode newFilter = enrichedRels.enrich(config, call.builder(), filter, join);
        // newFilter is Filter(Join)
        if (filter == newFilter) {
            // implied predicates are treated as join predicates
            perform(call, filter, join);
        } else {
            // The casts throw ClassCastException if enrich returns anything other than a Filter
            // whose first input is a Join.
            perform(call, (Filter) newFilter, (Join) newFilter.getInput(0));
        }
    }
}
