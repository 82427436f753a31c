/*
 * Base for the relational enrichers: it holds the rex enricher that subclasses reach through
 * enrichedRexs(), and rebuilds a join with a replaced condition.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rex.RexNode;
import org.apache.flink.annotation.Internal;

@Internal
abstract class AbstractEnrichedRels implements EnrichedRels {

    private final EnrichedRexs enrichedRexs;

    protected AbstractEnrichedRels(EnrichedRexs enrichedRexs) {
        this.enrichedRexs = enrichedRexs;
    }

    protected EnrichedRexs enrichedRexs() {
        return enrichedRexs;
    }

    /**
     * Copies the join with its traits, inputs, join type and semi-join flag, so only the condition
     * changes.
     */
    protected RelNode joinWithNewCond(Join join, RexNode condition) {
        return join.copy(
                join.getTraitSet(),
                condition,
                join.getLeft(),
                join.getRight(),
                join.getJoinType(),
                join.isSemiJoinDone());
    }

    @Override
    public String toString() {
        return "AbstractEnrichedRels{" +
                "enrichedRexs=" + enrichedRexs +
                '}';
    }
}
