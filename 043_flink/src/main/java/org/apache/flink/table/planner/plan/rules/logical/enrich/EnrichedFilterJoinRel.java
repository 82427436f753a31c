/*
 * Adds implied single-side predicates to both a join's condition and the filter above it, testing
 * each against the join's left and right field ranges. Reference comparisons of the enriched
 * conditions choose which nodes to rebuild. When nothing was added, the original filter instance
 * comes back, which the calling rule uses to tell the cases apart.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.flink.annotation.Internal;

@Internal
final class EnrichedFilterJoinRel extends AbstractEnrichedRels {

    EnrichedFilterJoinRel(EnrichedRexs enrichedRexs) {
        super(enrichedRexs);
    }

    @Override
    public RelNode enrich(RelBuilder relBuilder, RelNode...relNodes) {
        // Callers must pass the filter first and the join it sits on second, or the casts fail.
        Filter filter = (Filter) relNodes[0];
        Join join = (Join) relNodes[1];
        RexNode filterCond = filter.getCondition();
        RexNode joinCond = join.getCondition();
        RexBuilder rexBuilder = join.getCluster().getRexBuilder();
        JoinAttributes joinAttrs = new JoinAttributes(join);
        AllowableRex left = joinAttrs.allowableRexOnLeft();
        AllowableRex right = joinAttrs.allowableRexOnRight();
        RexNode newJoinCond = enrichedRexs().enrich(rexBuilder, joinCond, left, right);
        RexNode newFilterCond = enrichedRexs().enrich(rexBuilder, filterCond, left, right);

        // Reference comparison is enough because EnrichedConjRex returns its input instance when
        // every restricted predicate is always true.
        if (newFilterCond != filterCond && newJoinCond != joinCond) {
            RelNode newJoin = joinWithNewCond(join, newJoinCond);
            return relBuilder
                    .push(newJoin)
                    .filter(filter.getVariablesSet(), newFilterCond)
                    .build();
        } else if (newFilterCond != filterCond) {
            // Only the filter gained predicates, so the original join is reused under the new
            // filter.
            return relBuilder
                    .push(join)
                    .filter(filter.getVariablesSet(), newFilterCond)
                    .build();
        } else if (newJoinCond != joinCond) {
            RelNode newJoin = joinWithNewCond(join, newJoinCond);
            return relBuilder
                    .push(newJoin)
                    .filter(filter.getVariablesSet(), filterCond)
                    .build();
        } else {
            // No new predicates on either side, so the rule keeps the filter and join it matched.
            return filter;
        }
    }
}
