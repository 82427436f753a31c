/*
 * Calcite trait definition for OverEventTimeDataExpireTrait, reached through the single INSTANCE;
 * it reports the trait class, defaults to NONE and converts any node by copying it with the
 * requested trait.
 */
package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.calcite.plan.{RelOptPlanner, RelTraitDef}
import org.apache.calcite.rel.RelNode

class OverEventTimeDataExpireTraitDef extends RelTraitDef[OverEventTimeDataExpireTrait] {

  override def getTraitClass(): Class[OverEventTimeDataExpireTrait] =
    classOf[OverEventTimeDataExpireTrait]

  override def getSimpleName(): String = getClass.getSimpleName

  override def convert(
      planner: RelOptPlanner,
      rel: RelNode,
      toTrait: OverEventTimeDataExpireTrait,
      allowInfiniteCostConverters: Boolean): RelNode = rel.copy(rel.getTraitSet.plus(toTrait),
    rel.getInputs)

  override def canConvert(
      planner: RelOptPlanner, fromTrait: OverEventTimeDataExpireTrait,
      toTrait: OverEventTimeDataExpireTrait): Boolean = true

  /**
   * NONE carries a null field name and RexNode, so isDefined is false and it prints as an empty
   * string.
   */
  override def getDefault(): OverEventTimeDataExpireTrait = OverEventTimeDataExpireTrait.NONE

}

object OverEventTimeDataExpireTraitDef {
  val INSTANCE: OverEventTimeDataExpireTraitDef = new OverEventTimeDataExpireTraitDef
}
