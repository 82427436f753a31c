package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.flink.annotation.Internal;

/**
 * The default implementation of {@link EnrichedRexs}, that uses conjunctions
 * to push down any allowable rex that are implicit transitivity predicates.
 */
@Internal
final class EnrichedConjRex implements EnrichedRexs {

    /**
     * The result is originRex AND the predicates implied for each side. Every added conjunct keeps
     * every row originRex keeps, so the overall meaning does not change.
     */
    @Override
    public RexNode enrich(RexBuilder rexBuilder, RexNode originRex, AllowableRex...allowableRexs) {
        RexImplication implication = new RexImplication(rexBuilder, originRex);
        // The capacity fits the origin plus one implied predicate for each of the two sides.
        List<RexNode> rexs = new ArrayList<>(3);
        // push back the origin non-enriched condition
        rexs.add(originRex);
        // A side with nothing implied yields TRUE, which is dropped so it adds no conjunct.
        Arrays.stream(allowableRexs)
                .map(implication::restrictedBy)
                .filter(rex -> !rex.isAlwaysTrue())
                .forEach(rexs::add);
        if (rexs.size() == 1) {
            return originRex;
        }
        return RexUtil.composeConjunction(rexBuilder, Collections.unmodifiableList(rexs));
    }
}
