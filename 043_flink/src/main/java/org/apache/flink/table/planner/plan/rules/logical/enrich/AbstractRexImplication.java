package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.List;
import java.util.function.Predicate;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.flink.annotation.Internal;
import org.apache.flink.table.planner.plan.utils.FlinkRexUtil;

/**
 * The base implementation of the RexImplication.
 *
 * <p>It is the foundation of the implementation of all algorithms with a useful methods.
 */
@Internal
abstract class AbstractRexImplication implements RexImplication {

    /**
     * Every node built by these helpers comes from this single builder.
     */
    private final RexBuilder rexBuilder;

    protected AbstractRexImplication(RexBuilder rexBuilder) {
        this.rexBuilder = rexBuilder;
    }

    /** Simplifies the RexNode. */
    protected RexNode simplify(RexNode rex) {
        return FlinkRexUtil.simplify(rexBuilder, rex);
    }

    /** Converts the RexNode to DNF (disjunctive normal form). */
    protected RexNode toDnf(RexNode rex) {
        return RexUtil.toDnf(rexBuilder, rex);
    }

    /**
     * Builds a Conjunction (AND) with the given parts. The method will detect duplications in
     * nodes.
     */
    protected RexNode and(List<RexNode> nodes) {
        // An empty list gives a TRUE literal, so dropping every part leaves a condition that
        // always holds.
        return RexUtil.composeConjunction(rexBuilder, nodes);
    }

    /** Builds a Disjunction (OR) from the given parts. */
    protected RexNode or(List<RexNode> nodes) {
        // An empty list gives a FALSE literal.
        return RexUtil.composeDisjunction(rexBuilder, nodes);
    }

    /**
     * Returns the rex based on the lambda condition, otherwise a TRUE literal.
     *
     * <p>It is a safe method to add to the set of nodes.
     */
    protected RexNode allowableRexOrTrueLiteral(RexNode rex, Predicate<RexNode> allowableRex) {
        if (allowableRex.test(rex)) {
            return rex;
        } else {
            // TRUE is neutral in AND, so swapping in TRUE for a disallowed node can only weaken
            // the condition, never strengthen it.
            return rexBuilder.makeLiteral(true);
        }
    }

    /** Returns the direct children nodes. */
    protected List<RexNode> operands(RexNode rex) {
        // The node must be a RexCall; any other node throws ClassCastException.
        return ((RexCall) rex).getOperands();
    }

    @Override
    public String toString() {
        return "RexImplicationAlgorithm{" + "rexBuilder=" + rexBuilder + '}';
    }
}
