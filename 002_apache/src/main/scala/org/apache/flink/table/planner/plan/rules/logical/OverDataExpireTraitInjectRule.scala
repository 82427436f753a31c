/*
 * Attaches an over-aggregation data-expiry trait to a project that carries an over data expire
 * hint and contains an over expression. matches checks for the hint and for containsOver. onMatch
 * validates the hints and builds the trait from the hinted interval and last-row flag. It then
 * puts the trait either on a table-function-scan input, rebuilding the project over the retagged
 * scan, or on the project itself.
 */
package org.apache.flink.table.planner.plan.rules.logical

import org.apache.calcite.plan.{RelOptRule, RelOptRuleCall, RelOptUtil}
import org.apache.calcite.plan.RelOptRule.{any, operand}
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rel.logical.{LogicalProject, LogicalTableFunctionScan}
import org.apache.flink.table.planner.hint.FlinkHints
import org.apache.flink.table.planner.plan.optimize.processor.OverDataExpireTrait

import java.util.Collections

/**
 * Planner rule that adds the OverDataExpireTrait
 * into [[LogicalProject]] with over data expire hints.
 */
class OverDataExpireTraitInjectRule
  extends RelOptRule(
    operand(classOf[LogicalProject], operand(classOf[RelNode], any)),
    "OverDataExpireTraitInjectRule")
    {
  override def matches(call: RelOptRuleCall): Boolean = {
    val project = call.rel[LogicalProject](0)
    val containsOverOperator = project.containsOver
    FlinkHints.hasOverDataExpire(project.getHints) && containsOverOperator
  }

  override def onMatch(call: RelOptRuleCall) {
    val project = call.rel[LogicalProject](0)
    val input: RelNode = call.rel(1)
    FlinkHints.validateOverDataExpire(project.getHints)

    // An absent interval becomes -1 and an absent last-row flag becomes false. The rule only
    // rewrites the plan when the trait's isDefined reports true; otherwise the plan is left
    // unchanged.
    val interval = FlinkHints.getOverDataExpireInterval(project.getHints).orElse(-1L)
    val onlySendLastRowData = FlinkHints.onlySendLastRowData(project.getHints).orElse(false)
    val overDataExpireTrait = new OverDataExpireTrait(interval, onlySendLastRowData)

    if (overDataExpireTrait.isDefined) {
      val newProject = input match {
        case scan: LogicalTableFunctionScan =>
          val newTableFunction = RelOptUtil.addTrait(scan, overDataExpireTrait)
          project.copy(project.getTraitSet, Collections.singletonList(newTableFunction))
        case _ =>
          RelOptUtil.addTrait(project, overDataExpireTrait)
      }
      call.transformTo(newProject)
    }
  }
}

object OverDataExpireTraitInjectRule {
  val INSTANCE = new OverDataExpireTraitInjectRule
}
