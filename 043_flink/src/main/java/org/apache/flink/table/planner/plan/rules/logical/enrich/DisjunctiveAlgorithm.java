package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.flink.annotation.Internal;

/**
 * The algorithm implements a method of getting the weakest condition, excluding field IN (X, X)
 * operators from the original condition field IN (X) AND salary = 3 => (field IN (X, X) OR salary =
 * 3) AND field IN (X) => field IN (X) AND salary = 3
 *
 * <p>The algorithm is based on the separation of the original condition into a non-comparative
 * subset (such as field IN (X, X) condition), making the DNF (disjunctive normal form) in the
 * comparative subset part of the condition and dividing the DNF condition into conjunction, in
 * which for fields that are not included in the non-comparative subset, true is used. If the
 * conjunction was calculated as false - we exclude it from disjunction, the nodes from original
 * rex's which are included in the allowed set are also added to the set, then we build the
 * disjunction and simplify it! The disjunction in itself is the weakest condition that we can get.
 */
@Internal
final class DisjunctiveAlgorithm extends AbstractRexImplication {

    DisjunctiveAlgorithm(RexBuilder rexBuilder) {
        super(rexBuilder);
    }

    @Override
    public RexNode imply(RexNode rex, Predicate<RexNode> allowableRex) {
        // Top-level conjuncts that are already allowed are kept as they are. Only the others go
        // through DNF.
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

        // With no candidates, and() gives TRUE, so the DNF is the single disjunct TRUE.
        List<RexNode> dnf = RelOptUtil.disjunctions(toDnf(and(candidates)));

        List<RexNode> allowableConjuncts = new ArrayList<>(dnf.size());
        for (RexNode conjunct : dnf) {
            RexNode simplified = simplify(conjunct);

            // A false disjunct adds nothing to the OR. If every disjunct is false, or() of the
            // empty list gives FALSE, and the whole result becomes FALSE.
            if (simplified.isAlwaysFalse()) {
                continue;
            }

            List<RexNode> atoms = RelOptUtil.conjunctions(simplified);

            // Dropping disallowed atoms weakens each disjunct. If none are left, the disjunct
            // becomes TRUE, and so does the OR.
            atoms.removeIf(allowableRex.negate());

            RexNode allowableConjunct = simplify(and(atoms));
            allowableConjuncts.add(allowableConjunct);
        }

        // Example: (a AND x) OR (b AND y), with only a and b allowed, becomes a OR b.
        origins.add(simplify(or(allowableConjuncts)));
        return and(origins);
    }
}
