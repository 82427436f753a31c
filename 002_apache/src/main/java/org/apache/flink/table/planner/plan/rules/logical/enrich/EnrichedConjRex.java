/*
 * Extends a condition with predicates inferred from it, one per allowable-column test, and ANDs
 * them onto the original. Only deterministic top-level conjuncts feed the inference, and their
 * node count picks DisjunctiveAlgorithm or StraightAlgorithm.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.flink.annotation.Internal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imply new conjunction expression recursively picks up allowable columns that only refer to
 * corresponding table, and make them merged with origin expression by AND.
 */
@Internal
final class EnrichedConjRex implements EnrichedRexs {

    private static final Logger LOG = LoggerFactory.getLogger(EnrichedConjRex.class);

    @Override
    public RexNode enrich(
            EnrichedRels.Config config,
            RexBuilder rexBuilder,
            RexExecutor executor,
            RexNode originRex,
            AllowableRex... allowableRexs) {
        // Nondeterministic conjuncts are left out so the inferred copies never evaluate them
        // again; the original condition still keeps them.
        RexNode deterministicRex =
                RexUtil.composeConjunction(
                        rexBuilder,
                        RelOptUtil.conjunctions(originRex).stream()
                                .filter(RexUtil::isDeterministic)
                                .collect(Collectors.toList()));

        RexImplication rexImplication;
        // The comparison is strict: with the default threshold of 35, a 34-node condition goes to
        // the disjunctive form and a 35-node one takes the straight recursion.
        if (deterministicRex.nodeCount() < config.disjunctiveLength()) {
            LOG.debug("DisjunctiveAlgorithm");
            rexImplication = new DisjunctiveAlgorithm(rexBuilder, executor);
        } else {
            LOG.debug("StraightAlgorithm");
            rexImplication = new StraightAlgorithm(rexBuilder, executor);
        }
        List<RexNode> rexs = new ArrayList<>(3);
        rexs.add(originRex);
        // Inferred predicates that reduce to TRUE constrain nothing and are dropped.
        Arrays.stream(allowableRexs)
                .map(allowableRex -> rexImplication.imply(deterministicRex, allowableRex))
                .filter(rex -> !rex.isAlwaysTrue())
                .forEach(rexs::add);
        // Nothing was inferred, so the same instance comes back and callers can detect that
        // nothing changed by comparing references.
        if (rexs.size() == 1) {
            return originRex;
        }
        return RexUtil.composeConjunction(rexBuilder, rexs);
    }
}
