/*
 * Calcite trait definition for SideOutputTrait, shared as INSTANCE, from which the planner gets
 * the trait class, the default NONE and copy-based conversion.
 */
package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.calcite.plan.{RelOptPlanner, RelTraitDef}
import org.apache.calcite.rel.RelNode

class SideOutputTraitDef extends RelTraitDef[SideOutputTrait] {

  override def getTraitClass(): Class[SideOutputTrait] = classOf[SideOutputTrait]

  override def getSimpleName(): String = getClass.getSimpleName

  override def convert(
      planner: RelOptPlanner,
      rel: RelNode,
      toTrait: SideOutputTrait,
      allowInfiniteCostConverters: Boolean): RelNode = rel.copy(rel.getTraitSet.plus(toTrait),
    rel.getInputs)

  /**
   * Every pair of side-output traits is reported as convertible, because convert only copies the
   * node with the new trait.
   */
  override def canConvert(
      planner: RelOptPlanner,
      fromTrait: SideOutputTrait,
      toTrait: SideOutputTrait): Boolean = true

  override def getDefault(): SideOutputTrait = SideOutputTrait.NONE

}

object SideOutputTraitDef {
  val INSTANCE: SideOutputTraitDef = new SideOutputTraitDef
}
