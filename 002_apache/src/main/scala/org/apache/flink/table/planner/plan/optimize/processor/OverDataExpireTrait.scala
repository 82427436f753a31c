package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.calcite.plan.{RelOptPlanner, RelTrait, RelTraitDef}

import java.util.Objects

/**
 * This trait indicates that the state of an Over aggregation expires after `interval`, and
 * whether only the last row is sent.
 */
class OverDataExpireTrait(val interval: Long, val onlySendLastRowData: Boolean)
  extends RelTrait {

  /**
   * An interval of -1 means no expiry.
   */
  def isDefined: Boolean = interval != -1L

  override def getTraitDef(): RelTraitDef[_ <: RelTrait] = OverDataExpireTraitDef.INSTANCE

  override def satisfies(`trait`: RelTrait): Boolean = this.equals(`trait`)

  override def register(planner: RelOptPlanner): Unit = {}

  override def hashCode(): Int =
    Objects.hash(Long.box(interval), Boolean.box(onlySendLastRowData))

  override def equals(obj: Any): Boolean = obj match {
    case other: OverDataExpireTrait =>
      this.interval == other.interval && this.onlySendLastRowData == other.onlySendLastRowData
    case _ => false
  }

  override def toString(): String =
    if (isDefined) s"OverDataExpire($interval, $onlySendLastRowData)" else ""
}

object OverDataExpireTrait {
  val NONE: OverDataExpireTrait = new OverDataExpireTrait(-1L, false)
}
