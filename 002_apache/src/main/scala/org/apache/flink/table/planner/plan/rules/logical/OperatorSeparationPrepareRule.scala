package org.apache.flink.table.planner.plan.rules.logical

import org.apache.calcite.plan.RelOptRule.{any, operand}
import org.apache.calcite.plan.{RelOptRule, RelOptRuleCall}
import org.apache.flink.table.planner.plan.nodes.logical.{FlinkLogicalCalc, FlinkLogicalRel}

/**
 * Prepare rule for [[FlinkLogicalCalc]] with predecessor [[FlinkLogicalRel]]
 * to support [[OperatorSeparationRule]] it matches [[FlinkLogicalCalc]] operators
 * with predecessor [[FlinkLogicalRel]] and saves information about matched calcs.
 *
 * @see [[OperatorSeparationRule]]
 * @see [[OperatorSeparationStrategy]]
 */
class OperatorSeparationPrepareRule
  extends RelOptRule(operand(classOf[FlinkLogicalCalc], operand(classOf[FlinkLogicalRel], any))) {

  /**
   * Map with ID of predecessor rel as a key and array of prepared calcs as a value.
   */
  private var preparedCalcs: Map[Int, Array[FlinkLogicalCalc]] = Map.empty[Int, Array[FlinkLogicalCalc]]

  /**
   * This method saves matched relNodes information to preparedCalcs
   */
  override def onMatch(call: RelOptRuleCall): Unit = {
    val calc = call.rel(0).asInstanceOf[FlinkLogicalCalc]
    val prevRel = call.rel(1).asInstanceOf[FlinkLogicalRel]

    // Calcs that share one input are grouped under that input's ID. A later match on the same
    // input appends to the array instead of replacing it, so the array grows by one calc per
    // distinct calc matched.
    synchronized {
      val matchedArray = preparedCalcs.getOrElse(prevRel.getId, null)
      if (matchedArray != null) {
        if (!matchedArray.exists(_.getId == calc.getId)) {
          preparedCalcs = preparedCalcs + (prevRel.getId -> (matchedArray :+ calc))
        }
      } else {
        preparedCalcs = preparedCalcs + (prevRel.getId -> Array(calc))
      }
    }
  }

  /** Returns calcs to [[OperatorSeparationRule]] */
  def getPreparedCalcs: Map[Int, Array[FlinkLogicalCalc]] = synchronized { preparedCalcs }
}

object OperatorSeparationPrepareRule {
  /**
   * OperatorSeparationRule reads the grouped calcs from this single instance, so this instance
   * must be the one that ran before it.
   */
  val INSTANCE: OperatorSeparationPrepareRule = new OperatorSeparationPrepareRule
}
