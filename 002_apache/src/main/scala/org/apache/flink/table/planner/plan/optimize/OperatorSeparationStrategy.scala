package org.apache.flink.table.planner.plan.optimize

object OperatorSeparationStrategy extends Enumeration {

  /**
   * Values are plain strings, so matching against the configured option is exact and
   * case-sensitive.
   */
  type OperatorSeparationStrategy = String

  val DISABLED: OperatorSeparationStrategy = "DISABLED"

  /**
   * Try to separate projection from common sub-tree.
   */
  val PROJECTION: OperatorSeparationStrategy = "PROJECTION"

  /**
   * Try to separate filters from common sub-tree.
   */
  val FILTRATION: OperatorSeparationStrategy = "FILTRATION"

  /**
   * Try every combination of different separations.
   */
  val AUTO: OperatorSeparationStrategy = "AUTO"

  private val enabledOptions = Array(PROJECTION, FILTRATION, AUTO)
  private val filtrationOptions = Array(AUTO, FILTRATION)

  /**
   * DISABLED, or any unrecognised string, turns separation off.
   */
  def checkEnabled(option: String): Boolean = enabledOptions contains option

  def checkFiltration(option: String): Boolean = filtrationOptions contains option
}
