package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.function.Predicate;

import org.apache.calcite.rex.RexNode;
import org.apache.flink.annotation.Internal;

/**
 * This interface provides a pretty common way to infer allowable predicate from a given origin
 * rex.
 */
@Internal
interface RexImplication {

    /**
     * According to a candidate {@code rexNode} provided by originRex, infer allowable predicate
     * subtree from it on the premise of {@code allowableRex}.
     *
     * @param rex candidate rex
     * @param allowableRex the allowable rex factory, this is used to judge which part of candidate
     *     {@code rex} contains allowable field references. Use {@code allowableRex.test(..)} to
     *     judge whether a sub-part is allowable field references.
     * @return a useable allowable predicate tree
     */
    RexNode imply(RexNode rex, Predicate<RexNode> allowableRex);
}
