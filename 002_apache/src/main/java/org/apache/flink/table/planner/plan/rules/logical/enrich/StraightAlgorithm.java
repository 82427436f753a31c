/*
 * Infers an allowable predicate by walking AND and OR trees directly, without expanding them to
 * disjunctive normal form. Parts the test rejects become TRUE, which weakens the result but keeps
 * it implied by the input.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.flink.annotation.Internal;

/** Straight algorithm to infer allowable predicate recursively. */
@Internal
final class StraightAlgorithm extends AbstractRexImplication {

    StraightAlgorithm(RexBuilder rexBuilder, RexExecutor executor) {
        super(rexBuilder, executor);
    }

    @Override
    public RexNode imply(RexNode rex, Predicate<RexNode> allowableRex) {
        if (allowableRex.test(rex)) {
            return rex;
        }

        List<RexNode> res =
                RelOptUtil.conjunctions(rex).stream()
                        .map(this::simplify)
                        .map(r -> implyRecur(r, allowableRex))
                        .collect(Collectors.toList());

        return simplify(and(res));
    }

    private RexNode implyRecur(RexNode rex, Predicate<RexNode> allowableRex) {
        if (allowableRex.test(rex)) {
            return rex;
        }

        // Example with only column a allowed: in (a = 1 AND b = 2) OR a = 3, b = 2 becomes TRUE
        // and is dropped, giving a = 1 OR a = 3.
        switch (rex.getKind()) {
            case AND:
                List<RexNode> operands =
                        RexUtil.flattenAnd(operands(rex)).stream()
                                .map(o -> implyRecur(o, allowableRex))
                                .filter(o -> !o.isAlwaysTrue())
                                .collect(Collectors.toList());
                // If every operand was dropped, the empty list composes to TRUE.
                return and(operands);
            case OR:
                operands =
                        RexUtil.flattenOr(operands(rex)).stream()
                                .map(o -> implyRecur(o, allowableRex))
                                .collect(Collectors.toList());
                // OR branches are kept even when TRUE: one TRUE branch, as in a = 1 OR b = 2,
                // makes the whole disjunction TRUE, which the enrich step then discards.
                return or(operands);
            default:
                return allowableRexOrTrueLiteral(rex, allowableRex);
        }
    }
}
