package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexNode;
import org.apache.flink.annotation.Internal;

/**
 * The specific rex that has {@link RexImplication} instance can infer new rex according to the
 * allowableRex.
 */
@Internal
interface EnrichedRexs {

    /**
     * According to a candidate {@code rexNode} provided by originRex, infer allowable predicate
     * subtree from it on the premise of {@code allowableRexs}.
     *
     * @param rexBuilder instance supports building rexNode construction.
     * @param executor used for simplifying. it can transform rex to given value.
     * @param originRex origin rex that need to imply some implicated predicate.
     * @param allowableRexs used to prevent new inferred rex from including forbidden column. For
     *     every allowableRex within this array: if it returns true, the input is allowed to
     *     present in new rex.
     * @return a new rex if some valuable implicated rex infer successfully. otherwise, origin rex
     *     will be returned.
     */
    RexNode enrich(
            EnrichedRels.Config config,
            RexBuilder rexBuilder,
            RexExecutor executor,
            RexNode originRex,
            AllowableRex... allowableRexs);
}
