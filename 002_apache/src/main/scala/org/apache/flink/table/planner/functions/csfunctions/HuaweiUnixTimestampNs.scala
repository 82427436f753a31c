/*
 * Returns the current time as epoch nanoseconds by combining the wall clock with nanoTime.
 */
package org.apache.flink.table.planner.functions.csfunctions

import org.apache.flink.table.functions.ScalarFunction

class HuaweiUnixTimestampNs extends ScalarFunction {

}

object HuaweiUnixTimestampNs extends ScalarFunction {

  /**
   * Get a long value about current timestamp by nanoseconds precision.
   */
  def eval(): Long = {
    // Example: ms 1000 and nanoTime 5123456789 give 1000000000 + 456789, so nanoTime only supplies
    // an offset from 0 to 999999.
    val currentMs = System.currentTimeMillis()
    val currentNs = System.nanoTime()
    // milliseconds scaled to nanoseconds, plus the sub-millisecond part of nanoTime
    currentMs * 1000000 + (currentNs - currentNs / 1000000 * 1000000)
  }

  override def isDeterministic(): Boolean = false
}
