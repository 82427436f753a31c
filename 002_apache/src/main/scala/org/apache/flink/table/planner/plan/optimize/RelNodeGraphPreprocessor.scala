/*
 * A pass that takes the plan roots and the table configuration and returns the rewritten roots.
 */
package org.apache.flink.table.planner.plan.optimize

import org.apache.flink.table.api.TableConfig

import org.apache.calcite.rel.RelNode

import scala.collection.mutable

trait RelNodeGraphPreprocessor {

  def process(relNodes: mutable.Buffer[RelNode], tableConfig: TableConfig): mutable.Buffer[RelNode]
}
