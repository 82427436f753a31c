/*
 * Base for planner rules that rewrite binary comparisons whose two operands have different types
 * by wrapping one operand in a CAST to the other's type. SupportCastChecker decides whether an
 * expression holds such a comparison that OperandCastUtils says can be cast.
 * CastingOperandComparingExpression is a RexShuttle built per rel with that rel's RexBuilder, and
 * it rewrites every comparison the checker approves. Subclasses supply the matched operand and use
 * the checker in matches and the shuttle in onMatch.
 */
package org.apache.flink.table.planner.plan.rules.logical;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BinaryOperator;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.flink.table.planner.functions.sql.FlinkSqlOperatorTable;
import org.apache.flink.table.planner.plan.rules.logical.cast.CastOperandService;
import org.apache.flink.table.planner.plan.utils.OperandCastUtils;

public abstract class AbstractFlinkLogicalCastOperandRule extends RelOptRule {

    /**
     * Only these six comparison kinds are rewritten; other kinds, such as IN or IS NULL, are left
     * as they are.
     */
    private static final List<SqlKind> COMPARING_OPERATION =
            Arrays.asList(
                    SqlKind.EQUALS,
                    SqlKind.NOT_EQUALS,
                    SqlKind.GREATER_THAN,
                    SqlKind.GREATER_THAN_OR_EQUAL,
                    SqlKind.LESS_THAN,
                    SqlKind.LESS_THAN_OR_EQUAL);

    public AbstractFlinkLogicalCastOperandRule(RelOptRuleOperand operand, String description) {
        super(operand, description);
    }

    /**
     * A new shuttle and checker are made per call, and the shuttle uses the rel's own RexBuilder,
     * so the built calls belong to that rel's cluster.
     */
    public CastingOperandComparingExpression createCastingOperandComparingExpressionVisitor(
            RelNode rel) {
        RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
        SupportCastChecker supportCastChecker = new SupportCastChecker();
        return new CastingOperandComparingExpression(rexBuilder, supportCastChecker);
    }

    private boolean isComparingOperation(RexCall operation) {
        return COMPARING_OPERATION.contains(operation.getKind());
    }

    protected class CastingOperandComparingExpression extends RexShuttle {

        private final RexBuilder rexBuilder;
        private final SupportCastChecker supportCastChecker;

        CastingOperandComparingExpression(
                RexBuilder rexBuilder, SupportCastChecker supportCastChecker) {
            this.rexBuilder = rexBuilder;
            this.supportCastChecker = supportCastChecker;
        }

        public SupportCastChecker getSupportCastChecker() {
            return supportCastChecker;
        }

        @Override
        public RexNode visitCall(RexCall call) {
            // super.visitCall rewrites the operands first, so nested comparisons are handled
            // before the outer call is tested; the cast assumes the shuttle returns a RexCall for
            // a RexCall.
            RexCall operandVisitCall = (RexCall) super.visitCall(call);
            if (!isComparingOperation(operandVisitCall)) {
                return operandVisitCall;
            }

            // The checker also answers true when any nested call qualifies, not just this
            // comparison itself.
            if (!operandVisitCall.accept(supportCastChecker)) {
                return operandVisitCall;
            }
            return getModifiedExpression(operandVisitCall);
        }

        private RexNode getModifiedExpression(RexCall expression) {
            // The call keeps its original type and operator, so only the operands change and the
            // expression's result type is preserved.
            return rexBuilder.makeCall(
                    expression.getType(),
                    expression.getOperator(),
                    getModifiedOperands(expression.getOperands()));
        }

        private List<RexNode> getModifiedOperands(List<RexNode> operands) {
            // modifyOperand serves as the combiner: its first argument is the operand to wrap, and
            // its second supplies the target type; CastOperandService decides which operand is
            // wrapped.
            BinaryOperator<RexNode> castOperator = this::modifyOperand;
            return CastOperandService.castSuitableOperand(operands, castOperator);
        }

        private RexNode modifyOperand(RexNode modifyOperand, RexNode targetTypeOperand) {
            // Builds CAST(modifyOperand AS type of targetTypeOperand). If the service wraps an INT
            // left side against a BIGINT right side, the result is CAST(left AS BIGINT).
            return rexBuilder.makeCall(
                    targetTypeOperand.getType(),
                    FlinkSqlOperatorTable.CAST,
                    Collections.singletonList(modifyOperand));
        }
    }

    protected class SupportCastChecker extends RexVisitorImpl<Boolean> {

        SupportCastChecker() {
            super(true);
        }

        @Override
        public Boolean visitCall(RexCall call) {
            // Nested calls are checked first, and one qualifying subexpression makes the whole
            // tree qualify at once.
            for (RexNode operand : call.getOperands()) {
                if (operand instanceof RexCall && operand.accept(this)) {
                    return true;
                }
            }
            // Only calls with exactly two operands can be compared for a cast.
            if (call.getOperands().size() != 2) {
                return false;
            }
            if (!isComparingOperation(call)) {
                return false;
            }

            // Operands that already share a type need no cast.
            if (OperandCastUtils.equalsOperandsTypes(call.getOperands())) {
                return false;
            }

            // Either direction is enough; which side is actually wrapped is left to
            // CastOperandService.
            return OperandCastUtils.canLeftOperandCastToRightOperand(call.getOperands())
                    || OperandCastUtils.canRightOperandCastToLeftOperand(call.getOperands());
        }
    }
}
