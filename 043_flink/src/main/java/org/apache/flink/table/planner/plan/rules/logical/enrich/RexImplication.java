package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.util.Util;
import org.apache.flink.annotation.Internal;

/**
 * Transform a {@link RexNode} to an <em>implied</em> restricted DNF form using
 * a limited form of logical inference, given a {@link AllowableRex}.
 */
@Internal
final class RexImplication {

    private final RexBuilder rexBuilder;
    private final RexNode rex;

    RexImplication(RexBuilder rexBuilder, RexNode rex) {
        this.rexBuilder = rexBuilder;
        this.rex = rex;
    }

    /**
     * Each deterministic conjunct is rewritten into DNF. Atoms that fail allowableRex become TRUE,
     * so the result is implied by rex. Non-deterministic conjuncts are skipped because copying
     * them would evaluate them again. When nothing survives, the result is TRUE.
     */
    RexNode restrictedBy(Predicate<RexNode> allowableRex) {
        List<RexNode> disjuncts = new ArrayList<>();
        for (RexNode conj : RelOptUtil.conjunctions(rex)) {
            if (RexUtil.isDeterministic(conj)) {
                disjuncts.add(toDnf(conj, allowableRex));
            }
        }
        return and(disjuncts);
    }

    private RexNode toDnf(RexNode rex, Predicate<RexNode> allowableRex) {
        switch (rex.getKind()) {
            case AND:
                List<RexNode> operands = RexUtil.flattenAnd(operands(rex));
                // The AND is split into its head and the AND of the rest, so n operands are
                // combined pairwise through recursion. A single remaining operand is passed on as
                // itself.
                RexNode d1 = toDnf(first(operands), allowableRex);
                RexNode d2 = toDnf(and(rest(operands)), allowableRex);
                // The disjuncts of both DNFs are crossed. Example: (a OR b) AND c gives [a AND c,
                // b AND c].
                List<RexNode> conjuncts = combinedConjuncts(
                        RelOptUtil.disjunctions(d1), RelOptUtil.disjunctions(d2), allowableRex);
                return or(conjuncts);
            case OR:
                final List<RexNode> list = RexUtil.flattenOr(operands(rex));
                // Operands that turn into ORs themselves are flattened by toDnfs. Logically, a
                // single branch reduced to TRUE makes the whole OR imply nothing for this side.
                return or(toDnfs(list, allowableRex));
            case NOT:
                RexNode arg = first(operands(rex));
                switch (arg.getKind()) {
                    case AND:
                        final List<RexNode> operands2 = RexUtil.flattenAnd(operands(arg));
                        // DeMorgan - convert "not (a and b)" to "(not a) or (not b)"
                        return toDnf(or(not(operands2)), allowableRex);
                    case OR:
                        final List<RexNode> operands3 = RexUtil.flattenOr(operands(arg));
                        // DeMorgan - convert "not (a or b)" to "(not a) and (not b)"
                        return toDnf(and(not(operands3)), allowableRex);
                    case NOT:
                        // Convert "not not x" to "x"
                        return toDnf(first(operands(arg)), allowableRex);
                    // A NOT over an atom is tested as a whole, so the negation stays attached to
                    // its operand.
                    default:
                        // if not allowable predicate, convert it to TRUE
                        return allowableRexOrTrueLiteral(rex, allowableRex);
                }
            default:
                // if not allowable predicate, convert it to TRUE
                return allowableRexOrTrueLiteral(rex, allowableRex);
        }
    }

    /**
     * Compute "and" of two lists of disjuncts and return the resulting conjunctions,
     * to be joined by OR, as a list.
     */
    private List<RexNode> combinedConjuncts(
            List<RexNode> conjuncts1,
            List<RexNode> conjuncts2,
            Predicate<RexNode> allowableRex) {
        List<RexNode> conjuncts = new ArrayList<>();
        for (RexNode conj1 : conjuncts1) {
            // A disjunct that fails allowableRex is treated as TRUE, so its pair reduces to the
            // other disjunct.
            boolean alwaysTrue1 = !allowableRex.test(conj1);
            for (RexNode conj2 : conjuncts2) {
                boolean alwaysTrue2 = !allowableRex.test(conj2);
                if (!alwaysTrue1 && !alwaysTrue2) {
                    // (A1 or B1) and (A2 or B2) == (A1 and A2) or (A1 and B2) or (B1 and A2) or (B1 and B2),
                    // if both sides are allowable, keep their conjunction
                    conjuncts.add(and(Arrays.asList(conj1, conj2)));
                } else if (!alwaysTrue1) {
                    conjuncts.add(conj1);
                } else if (!alwaysTrue2) {
                    conjuncts.add(conj2);
                }
            }
        }
        // An empty result stands for TRUE rather than an empty OR, which would mean FALSE.
        return conjuncts.isEmpty() ?
                Collections.singletonList(trueLiteral()) :
                Collections.unmodifiableList(conjuncts);
    }

    /** Converts each {@link RexNode} to DNF and flattens the resulting disjuncts. */
    private List<RexNode> toDnfs(List<RexNode> rexs, Predicate<RexNode> allowableRex) {
        List<RexNode> list = new ArrayList<>();
        for (RexNode node : rexs) {
            RexNode dnf = toDnf(node, allowableRex);
            // Nested ORs are flattened so the caller's list holds only disjuncts of the outer OR.
            if (dnf.getKind() == SqlKind.OR) {
                list.addAll(operands(dnf));
            } else {
                list.add(dnf);
            }
        }
        return Collections.unmodifiableList(list);
    }

    private RexNode not(RexNode rex) {
        // The operand's type is reused so the nullability of the boolean is kept.
        return rexBuilder.makeCall(rex.getType(), SqlStdOperatorTable.NOT, Collections.singletonList(rex));
    }

    private List<RexNode> not(List<RexNode> rexs) {
        return Util.transform(rexs, this::not);
    }

    private RexNode and(List<RexNode> rexs) {
        return RexUtil.composeConjunction(rexBuilder, rexs);
    }

    private RexNode or(List<RexNode> rexs) {
        return RexUtil.composeDisjunction(rexBuilder, rexs);
    }

    private RexNode trueLiteral() {
        return rexBuilder.makeLiteral(true);
    }

    private RexNode allowableRexOrTrueLiteral(RexNode rex, Predicate<RexNode> allowableRex) {
        return allowableRex.test(rex) ? rex : trueLiteral();
    }

    private List<RexNode> operands(RexNode rex) {
        // This is only reached for AND, OR and NOT calls, which are RexCall instances.
        return ((RexCall) rex).getOperands();
    }

    private RexNode first(List<RexNode> list) {
        return list.get(0);
    }

    private List<RexNode> rest(List<RexNode> list) {
        // The first operand is dropped and the remaining operands are kept in order.
        return Util.skip(list);
    }

    @Override
    public String toString() {
        return "RexImplication{" +
                "rexBuilder=" + rexBuilder +
                ", rex=" + rex +
                '}';
    }
}
