package org.apache.flink.table.planner.plan.optimize.processor

/**
 * Holds the shared NONE instance, built with all arguments null.
 */
object OverEventDataExpireTrait {

  // Trait carrying no expire information.
  val NONE = new OverEventTimeDataExpireTrait(null, null, null)
}
