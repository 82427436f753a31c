package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.calcite.plan.{RelOptPlanner, RelTrait, RelTraitDef}
import org.apache.calcite.rex.RexNode

import java.util.Objects

/**
 * For Over Window with Time event exists, the aggregation operator's expire of state
 * is linked with watermark progress
 * This trait indicates user has defined the rowtime field in order by expressions
 * of definition this Over Window
 *
 * For example:
 * SELECT SUM(amount) OVER (
 * PARTITION BY user
 * ORDER BY rowtime
 * ROWS BETWEEN 2 PRECEDING AND CURRENT ROW)
 */
class OverEventTimeDataExpireTrait(
    val fieldName: String,
    val eventFieldRelNode: RexNode,
    var eventFiledOtherAliasIndex: Integer)
  extends RelTrait {

  /**
   * Whether the trait is defined depends on eventFieldRelNode, not on fieldName.
   */
  def isDefined: Boolean = eventFieldRelNode != null

  override def getTraitDef(): RelTraitDef[_ <: RelTrait] = OverEventTimeDataExpireTraitDef.INSTANCE

  override def satisfies(`trait`: RelTrait): Boolean = this.equals(`trait`)

  override def register(planner: RelOptPlanner): Unit = {}

  /**
   * Equality and hash use only fieldName. Traits that differ only in eventFieldRelNode or
   * eventFiledOtherAliasIndex are equal, so each satisfies the other.
   */
  override def hashCode(): Int = Objects.hash(fieldName)

  override def equals(obj: Any): Boolean = obj match {
    case other: OverEventTimeDataExpireTrait => this.fieldName == other.fieldName
    case _ => false
  }

  override def toString(): String = if (isDefined) s"EventDataExpire($fieldName)" else ""
}

object OverEventTimeDataExpireTrait {
  /**
   * All fields are null, so isDefined is false and it equals any trait whose fieldName is null.
   */
  val NONE: OverEventTimeDataExpireTrait = new OverEventTimeDataExpireTrait(null, null, null)
}
