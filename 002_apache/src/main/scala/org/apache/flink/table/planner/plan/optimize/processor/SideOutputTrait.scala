/*
 * Calcite trait that binds a node to a side-output sink by tag, with optional window start and end
 * names; equals and hashCode compare all three fields, and SideOutputTraitDef registers it.
 */
package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.calcite.plan.{RelOptPlanner, RelTrait, RelTraitDef}

import java.util.Objects

/**
 * This trait indicates bind side-output sink
 */
class SideOutputTrait(val tag: String, val windowStart: String, val windowEnd: String)
  extends RelTrait {

  /**
   * A trait with an empty tag, such as NONE, counts as undefined.
   */
  def isDefined: Boolean = tag.nonEmpty

  override def getTraitDef(): RelTraitDef[_ <: RelTrait] = SideOutputTraitDef.INSTANCE

  override def satisfies(`trait`: RelTrait): Boolean = this.equals(`trait`)

  override def register(planner: RelOptPlanner): Unit = {}

  /**
   * Null and empty names both mean the window column is not included.
   */
  def includeWindowStart(): Boolean = windowStart != null && windowStart.nonEmpty

  def includeWindowEnd(): Boolean = windowEnd != null && windowEnd.nonEmpty

  override def hashCode(): Int = Objects.hash(tag, windowStart, windowEnd)

  override def equals(obj: Any): Boolean = obj match {
    case other: SideOutputTrait => this.tag == other.tag &&
      this.windowStart == other.windowStart && this.windowEnd == other.windowEnd
    case _ => false
  }

  override def toString(): String = tag

}

object SideOutputTrait {
  val NONE: SideOutputTrait = new SideOutputTrait("", null, null)
}
