package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexNode;
import org.apache.flink.annotation.Internal;

/**
 * A disjunctive algorithm for inferring allowable predicate by transform and merge disjunction of
 * conjunctions.
 */
@Internal
final class DisjunctiveAlgorithm extends AbstractRexImplication {

    DisjunctiveAlgorithm(RexBuilder rexBuilder, RexExecutor executor) {
        super(rexBuilder, executor);
    }

    /**
     * Infers an allowable predicate from the given rex.
     *
     * @param rex candidate rex
     * @param allowableRex the allowable rex factory, this is used to judge which part of candidate
     *     {@code rex} contains allowable field references. Use {@code allowableRex.test(..)} to
     *     judge whether a sub-part is allowable field references.
     * @return a useable allowable predicate tree
     */
    @Override
    public RexNode imply(RexNode rex, Predicate<RexNode> allowableRex) {
        // Conjuncts already allowable as a whole are kept verbatim. Only the rest go through DNF
        // expansion.
        List<RexNode> conjunctions = RelOptUtil.conjunctions(rex);
        List<RexNode> candidates = new ArrayList<>();
        List<RexNode> origins = new ArrayList<>();
        for (RexNode node : conjunctions) {
            if (allowableRex.test(node)) {
                origins.add(node);
            } else {
                candidates.add(node);
            }
        }

        // Example with only a allowed: (a=1 AND x=2) OR (a=3 AND y=4) becomes a=1 OR a=3.
        List<RexNode> dnf = RelOptUtil.disjunctions(toDnf(and(candidates)));
        List<RexNode> allowableConjuncts = new ArrayList<>(dnf.size());
        for (RexNode conjunct : dnf) {
            RexNode simplified = simplify(conjunct);
            // A disjunct that is always false contributes nothing to the OR, so it is skipped.
            if (simplified.isAlwaysFalse()) {
                continue;
            }
            List<RexNode> atoms = RelOptUtil.conjunctions(simplified);
            // try to abandon unallowable atoms in conjunctive predicate tree after simplified,
            // but the invariance to transform to "true" literal should be kept to make sure
            // the whole concrete predicate tree makes sense
            atoms.removeIf(allowableRex.negate());
            RexNode allowableConjunct = simplify(and(atoms));
            allowableConjuncts.add(allowableConjunct);
        }
        // If every disjunct was skipped, the OR of an empty list is FALSE, matching an
        // unsatisfiable candidate part.
        origins.add(simplify(or(allowableConjuncts)));
        return and(origins);
    }
}
