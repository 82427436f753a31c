package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.flink.annotation.Internal;

/**
 * The algorithm gets a weaker condition by walking the original condition recursively: AND and OR
 * nodes are rebuilt from their processed operands, and every other node that is not allowed is
 * replaced with TRUE. TRUE operands are dropped from conjunctions, and the result is simplified.
 */
@Internal
final class StraightAlgorithm extends AbstractRexImplication {

    StraightAlgorithm(RexBuilder rexBuilder) {
        super(rexBuilder);
    }

    @Override
    public RexNode imply(RexNode rex, Predicate<RexNode> allowableRex) {
        // A fully allowed condition is returned as it is, without simplification.
        if (allowableRex.test(rex)) {
            return rex;
        }

        // Each top-level conjunct is simplified first, so the allowability test sees the
        // simplified form.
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

        switch (rex.getKind()) {
            case AND:
                {
                    List<RexNode> operands =
                            RexUtil.flattenAnd(operands(rex)).stream()
                                    .map(o -> implyRecur(o, allowableRex))
                                    .filter(o -> !o.isAlwaysTrue())
                                    .collect(Collectors.toList());

                    return and(operands);
                }
            case OR:
                {
                    // OR operands are not filtered. One disallowed branch turns into TRUE, and the
                    // whole OR becomes TRUE: (a OR x) with x disallowed gives TRUE.
                    List<RexNode> operands =
                            RexUtil.flattenOr(operands(rex)).stream()
                                    .map(o -> implyRecur(o, allowableRex))
                                    .collect(Collectors.toList());

                    return or(operands);
                }
            default:
                {
                    // NOT and every other call are not recursed into, because weakening the inside
                    // of a negation would strengthen the result. A disallowed node is replaced as
                    // a whole by TRUE.
                    return allowableRexOrTrueLiteral(rex, allowableRex);
                }
        }
    }
}
