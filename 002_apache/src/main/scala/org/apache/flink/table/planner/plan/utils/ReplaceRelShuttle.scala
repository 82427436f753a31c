package org.apache.flink.table.planner.plan.utils

import org.apache.calcite.rel.{RelHomogeneousShuttle, RelNode}

/**
 * Swaps each occurrence of `toReplace` (the same instance) for `replacement`; the nodes above it
 * are copied with the new input, all other nodes are kept.
 */
class ReplaceRelShuttle(toReplace: RelNode, replacement: RelNode) extends RelHomogeneousShuttle {

  override def visit(other: RelNode): RelNode =
    if (other eq toReplace) replacement else super.visit(other)
}
