/*
 * Adds to a join's condition the predicates it implies over only the left or only the right
 * input's fields, then places the result on a copy of the join.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.flink.annotation.Internal;

@Internal
final class EnrichedJoinRel extends AbstractEnrichedRels {

    EnrichedJoinRel(EnrichedRexs enrichedRexs) {
        super(enrichedRexs);
    }

    @Override
    public RelNode enrich(RelBuilder relBuilder, RelNode... relNodes) {
        Join join = (Join) relNodes[0];
        RexBuilder rexBuilder = join.getCluster().getRexBuilder();

        RexNode joinCond = join.getCondition();
        JoinAttributes joinAttrs = new JoinAttributes(join);
        AllowableRex onLeft = joinAttrs.allowableRexOnLeft();
        AllowableRex onRight = joinAttrs.allowableRexOnRight();
        // Example: (L.x = 1 AND R.y = 2) OR (L.x = 3 AND R.y = 4) yields L.x = 1 OR L.x = 3 for
        // the left side, because each right-side term becomes TRUE, and this is ANDed onto the
        // original condition.
        RexNode newJoinCond = enrichedRexs().enrich(rexBuilder, joinCond, onLeft, onRight);
        if (newJoinCond != joinCond) {
            return joinWithNewCond(join, newJoinCond);
        } else {
            // the `Join` was not enriched
            return join;
        }
    }
}
