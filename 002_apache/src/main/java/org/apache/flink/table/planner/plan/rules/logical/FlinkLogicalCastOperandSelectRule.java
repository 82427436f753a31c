/*
 * Rewrites a LogicalProject whose projected expressions include comparisons between operands of
 * different but castable types. matches succeeds when at least one projected call passes
 * SupportCastChecker. onMatch sends only the qualifying expressions through the casting shuttle
 * and keeps the others as the same instances. Order is preserved, and the copy reuses the original
 * row type.
 */
package org.apache.flink.table.planner.plan.rules.logical;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.logical.LogicalProject;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;

public class FlinkLogicalCastOperandSelectRule extends AbstractFlinkLogicalCastOperandRule {

    public static final FlinkLogicalCastOperandSelectRule INSTANCE =
            new FlinkLogicalCastOperandSelectRule();

    private FlinkLogicalCastOperandSelectRule() {
        super(operand(LogicalProject.class, any()), "FlinkPhysicalCastOperandSelectRule");
    }

    @Override
    public boolean matches(RelOptRuleCall call) {
        LogicalProject project = (LogicalProject) call.getRelList().get(0);
        SupportCastChecker supportCastChecker = new SupportCastChecker();
        List<RexNode> expressions = project.getProjects();

        // The first qualifying expression is enough, so the remaining expressions are not checked.
        for (RexNode expression : expressions) {
            if (expression instanceof RexCall && expression.accept(supportCastChecker)) {
                return true;
            }
        }

        // An empty projection list, or one with no qualifying call, does not match.
        return false;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        LogicalProject project = (LogicalProject) call.getRelList().get(0);
        List<RexNode> expressions = project.getProjects();
        CastingOperandComparingExpression castingOperandComparingExpression =
                createCastingOperandComparingExpressionVisitor(project);

        List<RexNode> newExpressions =
                expressions.stream()
                        .map(
                                expression -> {
                                    // The checker comes from the shuttle here, so the test and the
                                    // rewrite use the same checker instance.
                                    if (expression instanceof RexCall
                                            && expression.accept(
                                                    castingOperandComparingExpression
                                                            .getSupportCastChecker())) {
                                        return expression.accept(castingOperandComparingExpression);
                                    }

                                    // Non-call expressions and calls that need no cast are
                                    // returned unchanged.
                                    return expression;
                                })
                        .collect(Collectors.toList());

        // Reusing the old row type holds because the rewrite keeps each call's result type and
        // only wraps operands in CAST.
        LogicalProject newProject =
                project.copy(
                        project.getTraitSet(),
                        project.getInput(),
                        newExpressions,
                        project.getRowType());

        call.transformTo(newProject);
    }
}
