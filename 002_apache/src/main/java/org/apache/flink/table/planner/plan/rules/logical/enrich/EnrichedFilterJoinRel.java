/*
 * Enriches a filter placed on a join: the join condition and the filter condition are each
 * extended with predicates inferred for the join's left and right sides. Changes are detected by
 * reference, because an unchanged condition comes back as the same instance. The result rebuilds
 * whatever changed with RelBuilder, or is the original filter.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.flink.annotation.Internal;

/**
 * Filter on Join, this may infer new filter on join's input (left child or right child) according
 * filter condition and join condition. After infer, a new filter and join on may be produced.
 */
@Internal
final class EnrichedFilterJoinRel extends AbstractEnrichedRels {

    EnrichedFilterJoinRel(EnrichedRexs enrichedRexs) {
        super(enrichedRexs);
    }

    @Override
    public RelNode enrich(EnrichedRels.Config config, RelBuilder relBuilder, RelNode... relNodes) {
        // Expects the filter first and the join under it second; other node types throw
        // ClassCastException.
        Filter filter = (Filter) relNodes[0];
        Join join = (Join) relNodes[1];

        RexNode filterCond = filter.getCondition();
        RexNode joinCond = join.getCondition();
        RexBuilder rexBuilder = join.getCluster().getRexBuilder();
        RexExecutor executor = join.getCluster().getPlanner().getExecutor();

        JoinAttributes joinAttrs = new JoinAttributes(join);
        AllowableRex left = joinAttrs.allowableRexOnLeft();
        AllowableRex right = joinAttrs.allowableRexOnRight();

        RexNode newJoinCond =
                enrichedRexs().enrich(config, rexBuilder, executor, joinCond, left, right);
        RexNode newFilterCond =
                enrichedRexs().enrich(config, rexBuilder, executor, filterCond, left, right);

        // Whenever the join changes, the filter is reapplied on top of the new join, even if its
        // own condition is unchanged; the variables set is carried over so correlation variables
        // are kept.
        if (newFilterCond != filterCond && newJoinCond != joinCond) {
            RelNode newJoin = joinWithNewCond(join, newJoinCond);
            return relBuilder
                    .push(newJoin)
                    .filter(filter.getVariablesSet(), newFilterCond)
                    .build();
        } else if (newFilterCond != filterCond) {
            return relBuilder.push(join).filter(filter.getVariablesSet(), newFilterCond).build();
        } else if (newJoinCond != joinCond) {
            RelNode newJoin = joinWithNewCond(join, newJoinCond);
            return relBuilder.push(newJoin).filter(filter.getVariablesSet(), filterCond).build();
        } else {
            // Returning the very same filter tells callers that nothing was enriched.
            return filter;
        }
    }
}
