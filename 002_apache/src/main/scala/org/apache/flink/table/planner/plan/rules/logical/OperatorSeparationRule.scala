package org.apache.flink.table.planner.plan.rules.logical

import org.apache.calcite.plan.RelOptRule.{any, operand}
import org.apache.calcite.plan.{RelOptRule, RelOptRuleCall, RelOptUtil}
import org.apache.calcite.rel.`type`.RelDataType
import org.apache.calcite.rex.{RexBuilder, RexCall, RexInputRef, RexNode, RexProgram, RexUtil}
import org.apache.flink.table.api.config.OptimizerConfigOptions.TABLE_OPTIMIZER_OPERATOR_SEPARATION_STRATEGY
import org.apache.flink.table.planner.calcite.FlinkContext
import org.apache.flink.table.planner.plan.nodes.logical.{FlinkLogicalCalc, FlinkLogicalRel}
import org.apache.flink.table.planner.plan.optimize.processor.OperatorSeparationStrategy.{checkEnabled, checkFiltration, getOSSimplifiedCNF, AUTO, DISABLED, FILTRATION, PROJECTION}
import org.apache.flink.table.planner.plan.utils.FlinkRexUtil
import org.apache.flink.table.planner.plan.utils.FlinkRexUtil.{adjustInputRef, expandSearch, simplify}

import scala.collection.JavaConversions._

/**
 * This rule separates [[FlinkLogicalCalc]] that can be divided into two [[FlinkLogicalCalc]].
 * The first of resulting calcs projects the fields used by all prepared calcs
 * sharing the same input and, for the filtration strategy, holds the disjunction
 * of their conditions. The second calc reads from the first one.
 *
 * <p>This rule does not match if the separation strategy is disabled or if fewer
 * than two calcs on the same input were matched by [[OperatorSeparationPrepareRule]].
 *
 * <p>It is not recommended to use this rule without [[OperatorSeparationPrepareRule]].
 *
 * @see [[OperatorSeparationPrepareRule]]
 * @see [[OperatorSeparationStrategy]]
 */
class OperatorSeparationRule
  extends RelOptRule(operand(classOf[FlinkLogicalCalc],
    operand(classOf[FlinkLogicalRel], any))) {

  /**
   * This is mutable state shared across calls. matches sets separationStrategy and preparedCalcs,
   * and onMatch reads them, so onMatch relies on matches having just run for the same call.
   */
  var separationStrategies: Map[Int, String] = Map.empty[Int, String]
  var separatedCalcs: Map[Int, FlinkLogicalCalc] = Map.empty[Int, FlinkLogicalCalc]
  var separationStrategy: String = _
  var preparedCalcs: Array[FlinkLogicalCalc] = _

  /**
   * Rule matches if separation is enabled and calc is in prepared calcs array.
   */
  override def matches(call: RelOptRuleCall): Boolean = {
    val calc: FlinkLogicalCalc = call.rel(0).asInstanceOf[FlinkLogicalCalc]
    val prevRel = call.rel(1).asInstanceOf[FlinkLogicalRel]
    // A strategy that AUTO has already chosen for this input overrides the configured value. Later
    // matches on the same input therefore follow that choice.
    separationStrategy = separationStrategies.getOrElse(
      prevRel.getId,
      call.getPlanner.getContext.unwrap(classOf[FlinkContext]).getTableConfig.getConfiguration
        .getString(TABLE_OPTIMIZER_OPERATOR_SEPARATION_STRATEGY))
    preparedCalcs = OperatorSeparationPrepareRule.INSTANCE.getPreparedCalcs
      .getOrElse(prevRel.getId, null)
    // Separation needs at least two calcs on the same input, because a single calc has nothing to
    // share. This calc's own ID must also be among those recorded for that input.
    checkEnabled(separationStrategy) && preparedCalcs != null && preparedCalcs.length > 1 &&
      preparedCalcs.map(prepCalc => prepCalc.getId).contains(calc.getId)
  }

  /**
   * This method separates calc into a shared calc over its input, holding the fields
   * used by all prepared calcs and their disjunctive condition, and the calc itself
   * reading from the shared one.
   */
  override def onMatch(call: RelOptRuleCall): Unit = {
    val calc: FlinkLogicalCalc = call.rel(0).asInstanceOf[FlinkLogicalCalc]
    val prevRel = call.rel(1).asInstanceOf[FlinkLogicalRel]
    val rexBuilder: RexBuilder = calc.getCluster.getRexBuilder
    val rexExecutor = calc.getCluster.getPlanner.getExecutor
    var simplifiedDisjunction: RexNode = null

    // Try to get separated calc from separatedCalcs map if it is created before
    var separatedCalc = separatedCalcs.getOrElse(prevRel.getId, null)

    // Array of fields used in all prepared calcs
    val preparedFields = preparedCalcs
      .map(
        prepCalc => getUsedFields(prepCalc.getProgram)
      )
      .reduce((arr1, arr2) => (arr1 union arr2).distinct)
      .sorted

    // The shared calc is built only once per input ID. Every later calc on that input reuses it,
    // so all of them read from the same node.
    if (separatedCalc == null) {
      // The disjunction is built only when every prepared calc has a condition. A calc without a
      // condition needs every row, so filtering by the OR of the others would drop rows it needs.
      if (checkFiltration(separationStrategy)
        && !preparedCalcs.exists(prepCalc => prepCalc.getProgram.getCondition == null)) {
        // Expand condition for each prepared calc
        val preparedConditions = preparedCalcs.map(
          prepCalc => prepCalc.getProgram.expandLocalRef(prepCalc.getProgram.getCondition)).toBuffer
        if (preparedConditions.nonEmpty) {
          // Compose condition of expanded conditions and simplify it
          simplifiedDisjunction = expandSearch(
            rexBuilder,
            simplify(
              rexBuilder,
              RexUtil.composeDisjunction(rexBuilder, preparedConditions),
              rexExecutor,
              unknownAsFalse = true)
          )
        }
      }
      // Create and save separated calc to map
      val separatedCalcProgram = createSeparatedCalcProgram(
        preparedFields,
        simplifiedDisjunction,
        prevRel.getRowType,
        rexBuilder)
      separatedCalc = new FlinkLogicalCalc(calc.getCluster, calc.getTraitSet, prevRel,
        separatedCalcProgram)
      separatedCalcs = separatedCalcs + (prevRel.getId -> separatedCalc)
    }

    // Get mapping of fields from calc in separatedCalc.
    // E.g. calc accesses fields with next indices: {5, 6, 9}
    // preparedFields = [2, 5, 6, 8, 9]
    // mapping = {2 -> 0, 5 -> 1, 6 -> 2, 8 -> 3, 9 -> 4}
    val fieldMapping = preparedFields.zipWithIndex.toMap
    // Get projects of calc
    val calcProjects = calc.getProgram.getProjectList

    // Expand calc projects and adjust their input refs
    val newProjects = calcProjects.map(
      projectRef => adjustInputRef(calc.getProgram.expandLocalRef(projectRef), fieldMapping))

    // Get condition of calc and simplify it
    val expandedCalcCondition = getExpandedRef(calc.getProgram)
    val separatedCalcCondition = getExpandedRef(separatedCalc.getProgram)

    // There is no CNF when the shared calc has no condition, which happens under projection or
    // when some calc is unfiltered.
    val simplifiedCnf = if (separatedCalcCondition != null) {
      getOSSimplifiedCNF(
        rexBuilder,
        call.getPlanner.getContext.unwrap(classOf[FlinkContext]).getTableConfig.getConfiguration,
        rexExecutor,
        separatedCalcCondition
      )
    } else {
      null
    }

    // Conjuncts of this calc that the shared calc's CNF already enforces may be removed here.
    var newCondition =
      if (simplifiedCnf != null && expandedCalcCondition != null &&
        checkFiltration(separationStrategy)) {
        FlinkRexUtil.removeExcessConditions(
          rexBuilder,
          expandedCalcCondition,
          rexExecutor,
          simplifiedCnf)
      } else {
        expandedCalcCondition
      }

    // If filtration changed this calc's condition, FILTRATION is kept for this input. Otherwise
    // PROJECTION is used for 3 to 7 prepared calcs and DISABLED for any other count. The choice is
    // stored per input and picked up by matches.
    if (separationStrategy == AUTO) {
      val conditionChanged = newCondition != expandedCalcCondition
      if (!conditionChanged) {
        if (preparedCalcs.length > 2 && preparedCalcs.length < 8) {
          simplifiedDisjunction = null
          separationStrategies = separationStrategies + (prevRel.getId -> PROJECTION)
        } else {
          separationStrategies = separationStrategies + (prevRel.getId -> DISABLED)
        }
      } else {
        separationStrategies = separationStrategies + (prevRel.getId -> FILTRATION)
      }
    }

    // Adjust input reference in remaining condition
    if (newCondition != null) {
      // Input refs are remapped only after removing excess conditions. simplifiedCnf still uses
      // the original input indices, so remapping earlier would stop the two conditions from
      // matching.
      newCondition = adjustInputRef(newCondition, fieldMapping)
    }

    // Create new program for calc, output row type of separatedCalc
    // is input row type of new program
    val newCalcProgram = RexProgram.create(
      separatedCalc.getProgram.getOutputRowType,
      newProjects,
      newCondition,
      calc.getRowType.getFieldNames,
      rexBuilder
    )

    // Create new calc with new program
    val newCalc = calc.copy(calc.getTraitSet, separatedCalc, newCalcProgram)
    call.transformTo(newCalc)
  }

  /** Get array of field indices that are used by conditions and projections in program */
  private def getUsedFields(program: RexProgram): Array[Int] = {
    val projects = program.getProjectList.map(
      project => program.expandLocalRef(project))
    val condition = getExpandedRef(program)
    // These are the input indices referenced by any projection or by the condition.
    RelOptUtil.InputFinder.bits(projects, condition).toArray
  }

  /** Get expanded condition from [[RexProgram]] */
  private def getExpandedRef(program: RexProgram): RexNode = {
    if (program.getCondition != null) {
      program.expandLocalRef(program.getCondition)
    } else {
      null
    }
  }

  /** Create [[RexProgram]] for separated [[FlinkLogicalCalc]] */
  private def createSeparatedCalcProgram(
      projectedFields: Array[Int],
      condition: RexNode,
      inputRowType: RelDataType,
      rexBuilder: RexBuilder): RexProgram = {
    val projects = projectedFields.map(
      x => RexInputRef.of(x, inputRowType))
    val inputColNames = inputRowType.getFieldNames
    val colNames = projectedFields.map(x => inputColNames.get(x))
    RexProgram.create(inputRowType, projects.toList, condition, colNames.toList, rexBuilder)
  }
}

/**
 * Provide rule instance.
 */
object OperatorSeparationRule {
  val INSTANCE = new OperatorSeparationRule
}
