/*
 * Attaches an event-time over data-expiry trait to a project that has an over event time data
 * expire hint and contains an over expression. onMatch looks up the hinted field name in the
 * project's row type and takes the projected expression at that position. It builds the trait from
 * the name and that expression. The trait goes onto a table-function-scan input, with the project
 * rebuilt over the scan, or else onto the project itself.
 */
package org.apache.flink.table.planner.plan.rules.logical

import org.apache.calcite.plan.{RelOptRule, RelOptRuleCall, RelOptUtil}
import org.apache.calcite.plan.RelOptRule.{any, operand}
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rel.logical.{LogicalProject, LogicalTableFunctionScan}
import org.apache.flink.table.api.TableException
import org.apache.flink.table.planner.hint.FlinkHints
import org.apache.flink.table.planner.plan.optimize.processor.OverEventTimeDataExpireTrait

import java.util.Collections

/**
 * Planner rule that adds the OverEventTimeDataExpireTrait
 * into [[LogicalProject]] with over event time data expire hints.
 */
class OverEventDataExpireTraitInjectRule
  extends RelOptRule(
    operand(classOf[LogicalProject], operand(classOf[RelNode], any)),
    "OverEventDataExpireTraitInjectRule") {
  override def matches(call: RelOptRuleCall): Boolean = {
    val project = call.rel[LogicalProject](0)
    val containsOverOperator = project.containsOver
    FlinkHints.hasOverEventTimeDataExpire(project.getHints) && containsOverOperator
  }

  override def onMatch(call: RelOptRuleCall) {
    val project = call.rel[LogicalProject](0)
    val input: RelNode = call.rel(1)
    // An absent field name becomes null, which no column name matches. The rule then throws a
    // TableException rather than skipping the project.
    val fieldName = FlinkHints.getOverEventTimeDataExpireFieldName(project.getHints).orElse(null)
    val projects = project.getProjects
    val fieldNames = project.getRowType.getFieldNames
    if(fieldNames.contains(fieldName)) {
      // Row type fields and project expressions are positional. With fields [id, ts, cnt] and a
      // hint naming ts, index is 1 and node is the second projected expression.
      val index = fieldNames.indexOf(fieldName)
      val node = projects.get(index)
      val overEventTimeDataExpireTrait = new OverEventTimeDataExpireTrait(fieldName, node, null)

      // The trait is applied only when its isDefined reports true; otherwise no transformation is
      // registered.
      if (overEventTimeDataExpireTrait.isDefined) {
        val newProject = input match {
          case scan: LogicalTableFunctionScan =>
            val newTableFunction = RelOptUtil.addTrait(scan, overEventTimeDataExpireTrait)
            project.copy(project.getTraitSet, Collections.singletonList(newTableFunction))
          case _ =>
            RelOptUtil.addTrait(project, overEventTimeDataExpireTrait)
        }
        call.transformTo(newProject)
      }
    } else {
      throw new TableException(s"Can't find $fieldName in column.")
    }
  }
}

object OverEventDataExpireTraitInjectRule {
  val INSTANCE = new OverEventDataExpireTraitInjectRule
}
