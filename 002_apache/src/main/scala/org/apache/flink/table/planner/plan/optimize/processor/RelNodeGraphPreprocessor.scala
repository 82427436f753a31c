package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.flink.table.api.TableConfig
import org.apache.flink.table.catalog.ObjectIdentifier

import org.apache.calcite.rel.`type`.RelDataType
import org.apache.calcite.rel.RelNode

import scala.collection.mutable

/**
 * Services a preprocessor may call while rewriting the DAG: the table config, name resolution to
 * an ObjectIdentifier, and sink lookups keyed by that identifier.
 */
trait PreprocessorContext {
  def getTableConfig: TableConfig
  def getObjectIdentifier(name: String): ObjectIdentifier
  def transformSinkToRel(
      tableFullName: ObjectIdentifier,
      input: RelNode): RelNode
  def getSinkRelType(tableFullName: ObjectIdentifier): RelDataType
}

/**
 * Providing a processing logic for 'DAG of RelNode' before optimization. This allows custom logical
 * implementations for the DAG.
 */
trait RelNodeGraphPreprocessor {

  /**
   * Different implementations process the DAG depend on their own logic.
   * @return
   *   processed result
   */
  def process(
      relNodes: mutable.Buffer[RelNode],
      context: PreprocessorContext): mutable.Buffer[RelNode]
}
