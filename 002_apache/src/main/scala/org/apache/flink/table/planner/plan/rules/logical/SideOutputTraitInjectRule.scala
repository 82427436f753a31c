/*
 * Attaches a side-output trait for late data when a project carries a late data sink hint. matches
 * requires the sink name hint plus one of two inputs: a LogicalTableFunctionScan making a window
 * table-function call, or, for any other input, a project containing an over expression. onMatch
 * validates the late-data hints and reads the sink name and the window start and end fields. It
 * places the trait on the scan, rebuilding the project over it, or on the project itself.
 */
package org.apache.flink.table.planner.plan.rules.logical

import org.apache.calcite.plan.{RelOptRule, RelOptRuleCall, RelOptUtil}
import org.apache.calcite.plan.RelOptRule.{any, operand}
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rel.logical.{LogicalProject, LogicalTableFunctionScan}
import org.apache.flink.table.planner.hint.FlinkHints
import org.apache.flink.table.planner.plan.optimize.processor.SideOutputTrait
import org.apache.flink.table.planner.plan.utils.WindowUtil

import java.util.Collections

/**
 * Planner rule that adds the SideOutputTrait
 * into [[LogicalTableFunctionScan]] with window tvf or [[LogicalProject]] with over agg
 * with late data hints
 *
 */
class SideOutputTraitInjectRule
  extends RelOptRule(
    operand(classOf[LogicalProject], operand(classOf[RelNode], any)),
    "SideOutputTraitInjectRule") {
  override def matches(call: RelOptRuleCall): Boolean = {
    val project = call.rel[LogicalProject](0)
    val input: RelNode = call.rel(1)
    val containsWindowOperator = input match {
      case scan: LogicalTableFunctionScan =>
        WindowUtil.isWindowTableFunctionCall(scan.getCall)
      case _ => project.containsOver
    }
    FlinkHints.getLateDataSinkName(project.getHints).isPresent && containsWindowOperator
  }

  override def onMatch(call: RelOptRuleCall) {
    val project = call.rel[LogicalProject](0)
    val input: RelNode = call.rel(1)
    FlinkHints.validateLateDataHints(project.getHints)
    // get() cannot fail here, because matches only passes when the sink name is present.
    val lateDataSink = FlinkHints.getLateDataSinkName(project.getHints).get()
    val windowStart = FlinkHints.getLateDataWindowStartField(project.getHints)
    val windowEnd = FlinkHints.getLateDataWindowEndField(project.getHints)

    val sideOutputTrait = new SideOutputTrait(lateDataSink, windowStart, windowEnd)
    val newProject = input match {
      case scan: LogicalTableFunctionScan =>
        val newTableFunction = RelOptUtil.addTrait(scan, sideOutputTrait)
        project.copy(project.getTraitSet, Collections.singletonList(newTableFunction))
      case _ =>
        RelOptUtil.addTrait(project, sideOutputTrait)
    }
    call.transformTo(newProject)
  }
}

object SideOutputTraitInjectRule {
  val INSTANCE = new SideOutputTraitInjectRule
}
