/*
 * Records where a window's event-time expression sits in its input projection. The rule fires only
 * for a LogicalWindow whose trait set holds a defined event-time data-expiry trait. onMatch
 * compares each expression of an input LogicalProject with the trait's eventFieldRelNode and
 * writes the matching position into the trait's eventFiledOtherAliasIndex.
 */
package org.apache.flink.table.planner.plan.rules.logical

import org.apache.calcite.plan.{RelOptRule, RelOptRuleCall}
import org.apache.calcite.plan.RelOptRule.{any, operand}
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rel.logical.{LogicalProject, LogicalWindow}
import org.apache.flink.table.planner.plan.optimize.processor.OverEventTimeDataExpireTraitDef

class OverEventDataExpireGetIndexFromRelNodeRule extends RelOptRule(
  operand(classOf[LogicalWindow], operand(classOf[RelNode], any)),
  "OverEventDataExpireGetIndexFromRelNodeRule") {

  override def matches(call: RelOptRuleCall): Boolean = {
    val window = call.rel[LogicalWindow](0)
    window.getTraitSet.getTrait(OverEventTimeDataExpireTraitDef.INSTANCE).isDefined
  }

  override def onMatch(call: RelOptRuleCall) {
    val window = call.rel[LogicalWindow](0)
    val input: RelNode = call.rel(1)
    val overEventTimeDataExpireTrait = window.getTraitSet.getTrait(OverEventTimeDataExpireTraitDef.INSTANCE)
    // No new node is produced and transformTo is not called. The outcome is the in-place change to
    // the trait object held in the window's trait set.
    if (overEventTimeDataExpireTrait.isDefined) {
      val eventFieldRelNode = overEventTimeDataExpireTrait.eventFieldRelNode
      input match {
        case logicalProject: LogicalProject =>
          // remember the position of the event time expression in the input projection
          logicalProject.getProjects.forEach(x =>
            if (eventFieldRelNode == x) {
              // If the expression appears at positions 1 and 3, indexOf returns the first equal
              // element, so the index stays 1.
              overEventTimeDataExpireTrait.eventFiledOtherAliasIndex = logicalProject.getProjects.indexOf(x)
            }
          )
        // another input holds no projection to search
        case _ =>
      }
    }
  }
}

object OverEventDataExpireGetIndexFromRelNodeRule {
  val INSTANCE = new OverEventDataExpireGetIndexFromRelNodeRule
}
