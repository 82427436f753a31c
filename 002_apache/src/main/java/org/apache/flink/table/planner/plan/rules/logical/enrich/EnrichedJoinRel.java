/*
 * Extends a join's condition with predicates inferred for its left and right sides, using the
 * allowable-column tests from JoinAttributes. A new join is built only when the condition instance
 * changed.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.flink.annotation.Internal;

/**
 * Join which infers new filter for its left child and right child according to join condition when
 * the new filter has not existed at left child/right child.
 */
@Internal
final class EnrichedJoinRel extends AbstractEnrichedRels {

    EnrichedJoinRel(EnrichedRexs enrichedRexs) {
        super(enrichedRexs);
    }

    @Override
    public RelNode enrich(EnrichedRels.Config config, RelBuilder relBuilder, RelNode... relNodes) {
        // Only the first node is read, and it must be a Join.
        Join join = (Join) relNodes[0];

        RexBuilder rexBuilder = join.getCluster().getRexBuilder();
        RexExecutor executor = join.getCluster().getPlanner().getExecutor();

        RexNode joinCond = join.getCondition();

        JoinAttributes joinAttrs = new JoinAttributes(join);
        AllowableRex onLeft = joinAttrs.allowableRexOnLeft();
        AllowableRex onRight = joinAttrs.allowableRexOnRight();

        RexNode newJoinCond =
                enrichedRexs().enrich(config, rexBuilder, executor, joinCond, onLeft, onRight);

        // A reference comparison is enough because enrichment returns the same condition instance
        // when it infers nothing.
        if (newJoinCond != joinCond) {
            return joinWithNewCond(join, newJoinCond);
        } else {
            // Returning the same instance signals that nothing changed.
            return join;
        }
    }
}
