package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.flink.annotation.Internal;

@Internal
public  interface EnrichedRels {

    /** Enriches the tree rooted at the given relNode. */
    RelNode enrich(RelBuilder relBuilder, RelNode...relNodes);

    /**
     * Creates a {@link EnrichedRels} that enriches any implicit transitivity predicates
     * for a {@link org.apache.calcite.rel.core.Filter} over a {@link org.apache.calcite.rel.core.Join}.
     */
    static EnrichedRels filterJoin() {
        // The returned instance expects its enrich arguments in the order (filter, join).
        return new EnrichedFilterJoinRel(new EnrichedConjRex());
    }

    /**
     * Creates a {@link EnrichedRels} that enriches any implicit transitivity predicates
     * for a {@link org.apache.calcite.rel.core.Join}.
     */
    static EnrichedRels join() {
        // The returned instance expects a single join as its enrich argument.
        return new EnrichedJoinRel(new EnrichedConjRex());
    }
}
