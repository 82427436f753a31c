/*
 * Rewrites a plan where a physical sink sits directly on a side output node, so that the side
 * output reads from the rel that actually emits late data under its tag. onMatch uses
 * RelsWithSideOutputFinder to find that rel below the side output and reads its window start and
 * end field names. It checks those names against the side output's row type, then builds a row
 * type and a projection program from the rel's input fields plus any window fields. When the
 * program is not an identity, a StreamPhysicalCalc is placed between the new side output and the
 * sink.
 */
package org.apache.flink.table.planner.plan.rules.physical.stream

import org.apache.flink.table.catalog.ContextResolvedTable
import org.apache.flink.table.planner.plan.nodes.physical.stream._
import org.apache.flink.table.planner.plan.optimize.processor.SideOutputTraitDef
import org.apache.flink.table.planner.plan.utils.ReplaceRelShuttle

import org.apache.calcite.plan.RelOptRule.{any, operand}
import org.apache.calcite.plan.{RelOptRule, RelOptRuleCall}
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rel.`type`.{RelDataType, RelDataTypeFieldImpl, RelRecordType}
import org.apache.calcite.rel.logical.LogicalTableFunctionScan
import org.apache.calcite.rex.{RexInputRef, RexLocalRef, RexNode, RexProgram}
import org.apache.calcite.sql.`type`.SqlTypeFamily

import scala.collection.JavaConversions._
import scala.collection.JavaConverters._

/** To reattach a physical rel with a side output to the physical [[StreamPhysicalSink]]. */
class ReattachPhysicalSideOutputRule
  extends RelOptRule(
    operand(
      classOf[StreamPhysicalSink],
      operand(classOf[StreamPhysicalSideOutput], any)),
    "ReattachPhysicalSideOutputRule") {

  override def onMatch(call: RelOptRuleCall): Unit = {
    val sink = call.rel[StreamPhysicalSink](0)
    val sideOutput = call.rel[StreamPhysicalSideOutput](1)

    // Uniqueness is not checked here, so if several rels carry the same tag the map keeps the last
    // one visited.
    val relWithTagFinder = new RelsWithSideOutputFinder(validateTagUniqueness = false)
    sideOutput.accept(relWithTagFinder)

    // A missing tag is an error, because the side output then has no rel to read late records
    // from.
    val relWithSideOutput = relWithTagFinder.relsBySideOutputTag
      .getOrElse(
        sideOutput.tag,
        throw new IllegalStateException(
          f"Rel with side output '${sideOutput.tag}' was not found after plan optimization. " +
            f"Maybe you use window table functions with late data support " +
            f"without further window aggregation, which detects late data?"))

    // Both names are null when the found rel is none of the kinds handled in
    // getWindowStartEndFields.
    val (windowStart, windowEnd) = getWindowStartEndFields(relWithSideOutput)
    validate(windowStart, windowEnd, sideOutput.getRowType)

    // Late records have the shape of the tagged rel's first input, not of the rel's own output.
    val sideOutputDataRealType = relWithSideOutput.getInput(0).getRowType

    val projects =
      buildFieldProjections(
        sideOutput.getRowType,
        sideOutputDataRealType,
        sink.contextResolvedTable,
        windowStart,
        windowEnd)

    // Without window fields the real input type is used as is; otherwise the window fields are
    // appended after it, at the indices buildFieldProjections refers to.
    val rowType =
      if (windowStart == null && windowEnd == null) {
        sideOutputDataRealType
      } else {
        buildTypeAfterProjections(
          sideOutput.getRowType,
          sideOutputDataRealType,
          windowStart,
          windowEnd)
      }

    val newSideOutput = new StreamPhysicalSideOutput(
      sideOutput.getCluster,
      sideOutput.getTraitSet,
      relWithSideOutput,
      sideOutput.tag,
      rowType)

    val program = RexProgram.create(
      rowType,
      projects,
      null,
      sink.getRowType,
      newSideOutput.getCluster.getRexBuilder)

    // An identity program means the side output fields already line up with the sink, so no Calc
    // is needed.
    val newSinkInput = if (program.projectsOnlyIdentity) {
      newSideOutput
    } else {
      new StreamPhysicalCalc(
        sideOutput.getCluster,
        sideOutput.getTraitSet,
        newSideOutput,
        program,
        sink.getRowType)
    }

    val shuttle = new ReplaceRelShuttle(sink.getInput, newSinkInput)
    call.transformTo(sink.accept(shuttle))
  }

  /**
   * Maps each field the side output expects, by name, onto the real late-data row. Fields present
   * there become input refs to their position, and any other field must be the window start or
   * end, or it fails. Example: real [a, b], wStart ws, wEnd we and expected [a, ws, we] give refs
   * 0, 2 and 3, because we sits one past ws when both are set.
   */
  private def buildFieldProjections(
      expectedType: RelDataType,
      actualType: RelDataType,
      sink: ContextResolvedTable,
      wStart: String,
      wEnd: String): Seq[RexNode] = {
    val sideOutputDataFieldNames = actualType.getFieldNames.asScala
    val isBoth = wStart != null && wEnd != null
    expectedType.getFieldNames.map {
      case field if sideOutputDataFieldNames.indexOf(field) == -1 =>
        if (field != wStart && field != wEnd) {
          val fields = actualType.getFieldList.mkString(", \n")
          throw new IllegalArgumentException(
            s"Side output sink $sink has incorrect field: $field. Should be one of $fields.")
        }

        // Both TVF window start and end are stored in single 'window' attribute.
        // Need to create two separate attributes in the sink,
        // therefore add some offset to 'window end' field index.
        val additionalSize = if (isBoth && field == wEnd) 1 else 0
        val newIndex = actualType.getFieldList.size() + additionalSize
        val indexInSink = expectedType.getFieldNames.indexOf(field)
        val sinkFieldType = expectedType.getFieldList.get(indexInSink).getType
        new RexLocalRef(newIndex, sinkFieldType)
      case field =>
        RexInputRef.of(sideOutputDataFieldNames.indexOf(field), actualType)
    }
  }

  /**
   * Real fields are followed by window start, then end, each typed as in the expected row; with
   * only wEnd set it takes the index equal to the real field count.
   */
  private def buildTypeAfterProjections(
      expectedType: RelDataType,
      actualType: RelDataType,
      wStart: String,
      wEnd: String): RelDataType = {
    val isBoth = wStart != null && wEnd != null
    val additionalFields = List(wStart, wEnd)
      .filter(_ != null)
      .map(
        field => {
          // Both TVF window start and end are stored in single 'window' attribute.
          // Need to create two separate attributes in the sink,
          // therefore add some offset to 'window end' field index.
          val isEnd = field == wEnd
          val newIndex = actualType.getFieldList.size() + (if (isBoth && isEnd) 1 else 0)
          val indexInSink = expectedType.getFieldNames.indexOf(field)
          val fieldTypeInSink = expectedType.getFieldList.get(indexInSink).getType
          new RelDataTypeFieldImpl(field, newIndex, fieldTypeInSink)
        })

    new RelRecordType(actualType.getFieldList ++ additionalFields)
  }

  /**
   * Each non-null window field must appear in the side output row type and be in the TIMESTAMP
   * type family, otherwise an IllegalArgumentException is thrown.
   */
  private def validate(windowStart: String, windowEnd: String, rowType: RelDataType): Unit = {
    List(windowStart, windowEnd)
      .filter(_ != null)
      .foreach(
        x => {
          if (!rowType.getFieldNames.contains(x)) {
            throw new IllegalArgumentException("Field '" + x + "' not found in late sink.")
          }
          val index = rowType.getFieldNames.indexOf(x)
          val typeRef = rowType.getFieldList.get(index)
          if (typeRef.getType.getFamily != SqlTypeFamily.TIMESTAMP) {
            throw new IllegalArgumentException("Field '" + x + "' type is not TIMESTAMP in late sink.")
          }
        })
  }

  /**
   * Names come from the SideOutputTraitDef trait on a table function scan, from the window spec of
   * window aggregates, deduplicates and ranks, or from the late-data fields of over aggregates;
   * any other node yields (null, null).
   */
  private def getWindowStartEndFields(rel: RelNode): (String, String) = rel match {
    case tf: LogicalTableFunctionScan =>
      val t = tf.getTraitSet.getTrait(SideOutputTraitDef.INSTANCE)
      (t.windowStart, t.windowEnd)
    case a: StreamPhysicalLocalWindowAggregate =>
      val windowSpec = a.windowing.getWindow
      (windowSpec.getWindowStart, windowSpec.getWindowEnd)
    case a: StreamPhysicalWindowAggregate =>
      val windowSpec = a.windowing.getWindow
      (windowSpec.getWindowStart, windowSpec.getWindowEnd)
    case o: StreamPhysicalOverAggregateBase =>
      (o.getLateDataWindowStart, o.getLateDataWindowEnd)
    case a: StreamPhysicalWindowDeduplicate =>
      val windowSpec = a.windowing.getWindow
      (windowSpec.getWindowStart, windowSpec.getWindowEnd)
    case a: StreamPhysicalWindowRank =>
      val windowSpec = a.windowing.getWindow
      (windowSpec.getWindowStart, windowSpec.getWindowEnd)
    case _ => (null, null)
  }
}

/**
 * Single shared instance of the rule.
 */
object ReattachPhysicalSideOutputRule {
  val INSTANCE = new ReattachPhysicalSideOutputRule
}
