package org.apache.flink.table.planner.plan.optimize.processor

/**
 * Holds the shared NONE instance, built with both arguments null.
 */
object OverEventDataExpireTrait {

  // Trait carrying no expire information.
  val NONE = new OverEventTimeDataExpireTrait(null, null)
}
