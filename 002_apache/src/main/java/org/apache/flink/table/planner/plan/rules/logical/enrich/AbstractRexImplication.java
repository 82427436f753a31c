/*
 * Base for the implication algorithms. It holds one RexBuilder and RexExecutor and wraps the
 * Calcite helpers they share for simplifying, converting to disjunctive normal form and composing
 * AND or OR trees.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.List;
import java.util.function.Predicate;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.flink.annotation.Internal;
import org.apache.flink.table.planner.plan.utils.FlinkRexUtil;

/**
 * Abstract implication of {@link RexNode}.
 */
@Internal
abstract class AbstractRexImplication implements RexImplication {

    private final RexBuilder rexBuilder;

    private final RexExecutor executor;

    protected AbstractRexImplication(RexBuilder rexBuilder, RexExecutor executor) {
        this.rexBuilder = rexBuilder;
        this.executor = executor;
    }

    protected RexNode simplify(RexNode rex) {
        return FlinkRexUtil.simplify(rexBuilder, rex, executor);
    }

    protected RexNode toDnf(RexNode rex) {
        return RexUtil.toDnf(rexBuilder, rex);
    }

    /**
     * An empty list yields a TRUE literal.
     */
    protected RexNode and(List<RexNode> nodes) {
        return RexUtil.composeConjunction(rexBuilder, nodes);
    }

    /**
     * An empty list yields a FALSE literal.
     */
    protected RexNode or(List<RexNode> nodes) {
        return RexUtil.composeDisjunction(rexBuilder, nodes);
    }

    /**
     * TRUE is neutral under AND, so a rejected part that is conjoined becomes a no-op and the
     * result stays implied by the input.
     */
    protected RexNode allowableRexOrTrueLiteral(RexNode rex, Predicate<RexNode> allowableRex) {
        if (allowableRex.test(rex)) {
            return rex;
        } else {
            return rexBuilder.makeLiteral(true);
        }
    }

    /**
     * Precondition: rex must be a RexCall, as the AND and OR nodes that callers pass are; any
     * other node throws ClassCastException.
     */
    protected List<RexNode> operands(RexNode rex) {
        return ((RexCall) rex).getOperands();
    }

    @Override
    public String toString() {
        return "RexImplicationAlgorithm{" + "rexBuilder=" + rexBuilder + '}';
    }
}
