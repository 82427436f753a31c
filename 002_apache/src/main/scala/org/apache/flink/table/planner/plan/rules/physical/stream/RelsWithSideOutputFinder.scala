/*
 * Walks a relational plan and records, per side output tag, the rel that emits late data under
 * that tag. Tags come from late-data window table function calls, from the late-data output tag of
 * window and over aggregates, deduplicates and ranks, or from hinted projections over window
 * calls. Planner vertices and intermediate tables are followed into the rels they wrap. Callers
 * read relsBySideOutputTag after accept.
 */
package org.apache.flink.table.planner.plan.rules.physical.stream

import org.apache.flink.table.planner.functions.sql.{SqlWindowTableFunction, SqlWindowWithLateDataTableFunction}
import org.apache.flink.table.planner.hint.FlinkHints
import org.apache.flink.table.planner.plan.nodes.physical.stream._
import org.apache.flink.table.planner.plan.schema.IntermediateRelTable
import org.apache.flink.table.planner.plan.utils.DefaultRelShuttle

import org.apache.calcite.plan.hep.HepRelVertex
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rel.core.TableScan
import org.apache.calcite.rel.logical.{LogicalProject, LogicalTableFunctionScan}
import org.apache.calcite.rex.{RexCall, RexLiteral}

import scala.collection.mutable

/**
 * Finds relations with side output by traversing a query program.
 *
 * It will also check uniqueness of a side output tag if that is expected using "validateTagUniqueness" flag.
 */
class RelsWithSideOutputFinder(validateTagUniqueness: Boolean) extends DefaultRelShuttle {

  /**
   * Filled during traversal; each tag maps to the last rel recorded for it.
   */
  val relsBySideOutputTag = new mutable.HashMap[String, RelNode]()

  override def visit(rel: RelNode): RelNode = {
    // The side output tag is taken from a window table function call with late data support
    // or from the late data output tag of window/over aggregates, deduplicates and ranks.
    // Projections with a late data sink hint are handled in visit(project).
    Some(rel)
      .flatMap {
        case c: LogicalTableFunctionScan => getSideOutputTag(c.getCall.asInstanceOf[RexCall])
        case a: StreamPhysicalLocalWindowAggregate =>
          Option(a.windowing.getWindow.getLateDataOutputTag)
        case a: StreamPhysicalWindowAggregate =>
          Option(a.windowing.getWindow.getLateDataOutputTag)
        case a: StreamPhysicalOverAggregateBase =>
          Option(a.getLateDataOutputTag)
        case a: StreamPhysicalWindowDeduplicate =>
          Option(a.windowing.getWindow.getLateDataOutputTag)
        case a: StreamPhysicalWindowRank => Option(a.windowing.getWindow.getLateDataOutputTag)
        // The vertex is not recorded itself; its current rel is visited instead and may be
        // recorded.
        case a: HepRelVertex =>
          a.getCurrentRel.accept(this)
          None
        case _ => None
      }
      .foreach(tag => addRelToMap(tag, rel))

    super.visit(rel)
  }

  override def visit(scan: TableScan): RelNode = {
    // An intermediate table hides a subplan, so that subplan is traversed too while the scan is
    // returned unchanged.
    val intermediateTable = scan.getTable.unwrap(classOf[IntermediateRelTable])
    if (intermediateTable != null) {
      intermediateTable.relNode.accept(this)
    }
    scan
  }

  override def visit(project: LogicalProject): RelNode = {
    val sideOutputTag = FlinkHints.getLateDataSinkName(project.getHints)

    // The hint alone is not enough: the project must sit on a window table function or contain an
    // over call.
    if (sideOutputTag.isPresent && containsWindowCall(project)) {
      addRelToMap(sideOutputTag.get(), project)
    }
    visitChild(project, 0, project.getInput(0))
  }

  private def containsWindowCall(project: LogicalProject): Boolean = {
    // A late-data window function together with the hint fails, since the sink name would be
    // declared twice.
    val containsWindowFuncInput = project.getInput() match {
      case scan: LogicalTableFunctionScan =>
        scan.getCall.asInstanceOf[RexCall].getOperator match {
          case c: SqlWindowWithLateDataTableFunction =>
            throw new IllegalArgumentException(
              f"SQL window function ${c.getName} with late data collection support " +
                "can't be used with late data sink hint. " +
                "Please choose only one method for declaring late data sink name.")
          case _: SqlWindowTableFunction => true
          case _ => false
        }
      case _ => false
    }
    containsWindowFuncInput || project.containsOver
  }

  private def getSideOutputTag(call: RexCall): Option[String] = {
    call.getOperator match {
      case _: SqlWindowWithLateDataTableFunction =>
        // The sink name must be a literal at operand index 1.
        call.getOperands.get(1) match {
          case tag: RexLiteral =>
            Some(RexLiteral.stringValue(tag))
          case _ =>
            throw new IllegalArgumentException("LateDataSinkName should be literal")
        }
      case _ => None
    }
  }

  private def addRelToMap(tag: String, rel: RelNode): Unit = {
    val currentRel = relsBySideOutputTag.getOrElseUpdate(tag, rel)
    // Comparing digests lets an equal rel reached by more than one path be recorded again without
    // error.
    if (validateTagUniqueness && currentRel.getDigest != rel.getDigest) {
      throw new IllegalArgumentException(
        s"Side output sink $tag should be used only once in the job.")
    }
    // The entry is overwritten even when unchanged, so without validation the last rel wins.
    relsBySideOutputTag.update(tag, rel)
  }
}
