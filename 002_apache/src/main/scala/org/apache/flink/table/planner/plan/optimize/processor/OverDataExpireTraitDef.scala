/*
 * Calcite trait definition for OverDataExpireTrait, shared through one INSTANCE, which gives the
 * planner the trait class, the default NONE and a conversion that always succeeds.
 */
package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.calcite.plan.{RelOptPlanner, RelTraitDef}
import org.apache.calcite.rel.RelNode

class OverDataExpireTraitDef extends RelTraitDef[OverDataExpireTrait] {

  override def getTraitClass(): Class[OverDataExpireTrait] = classOf[OverDataExpireTrait]

  override def getSimpleName(): String = getClass.getSimpleName

  /**
   * Adds toTrait to the node's trait set through copy and keeps the same inputs, so no converter
   * node is inserted.
   */
  override def convert(
      planner: RelOptPlanner,
      rel: RelNode,
      toTrait: OverDataExpireTrait,
      allowInfiniteCostConverters: Boolean): RelNode = rel.copy(rel.getTraitSet.plus(toTrait),
    rel.getInputs)

  override def canConvert(
      planner: RelOptPlanner,
      fromTrait: OverDataExpireTrait,
      toTrait: OverDataExpireTrait): Boolean = true

  override def getDefault(): OverDataExpireTrait = OverDataExpireTrait.NONE

}

object OverDataExpireTraitDef {
  val INSTANCE: OverDataExpireTraitDef = new OverDataExpireTraitDef
}
