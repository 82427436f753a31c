/*
 * Rewrites the plan roots so that each shared node found by the GraphMergePreprocessor is read by
 * its parents through one common projection of only the columns they use. When filtration applies,
 * that projection sits on a common filter built from the simplified disjunction of the parents'
 * conditions. process handles each merged node in turn and resolves AUTO into a concrete strategy
 * per node. It then builds the separated operators and swaps each consuming project for a remapped
 * one via a shuttle, feeding the rewritten roots into the next merged node. The three public vars
 * record the outcome of the latest call.
 */
package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.calcite.plan.RelOptUtil
import org.apache.calcite.rel.`type`.RelRecordType
import org.apache.calcite.rel.logical.{LogicalFilter, LogicalProject}
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rex.{RexInputRef, RexNode, RexUtil}
import org.apache.flink.table.api.config.OptimizerConfigOptions
import org.apache.flink.table.planner.plan.utils.ReplaceRelShuttle
import org.apache.flink.table.planner.plan.utils.FlinkRexUtil

import scala.collection.JavaConversions._
import scala.collection.immutable.SortedSet
import scala.collection.mutable

/**
 * This preprocessor separates the operators shared after graph merging from the parents
 * that use them. Depending on the chosen strategy, the parents' filter conditions are
 * combined into a common filter on the shared node, and a common projection of all the
 * columns referenced by the parents is placed above it. Each parent is then rewritten to
 * read from the separated projection (or from a filter with its remaining condition).
 */

class OperatorSeparationPreprocessor(
    graphMergePreprocessor: GraphMergePreprocessor) extends RelNodeGraphPreprocessor {

  /**
   * Filters placed above the separated projection during the current process call, or original
   * filters kept there; reset at the start of each call and appended in parent order.
   */
  var lastSeparationFilters: List[RelNode] = List()
  /**
   * Overwritten for each separated merged node, so after process it holds the projection built for
   * the last one.
   */
  var lastSeparationOperator: RelNode = _
  /**
   * Strategy chosen for the last merged node handled; under AUTO this is the resolved FILTRATION,
   * PROJECTION or DISABLED value, not AUTO itself.
   */
  var lastSeparationStrategy: String = _

  /**
   * Separates common operators of the nodes merged by the [[GraphMergePreprocessor]]
   * from their parent nodes.
   *
   * @param relNodes A collection of [[RelNode]] roots
   * @param context  Configuration parameters of the optimization process
   * @return A collection of roots with the processed graph
   */
  override def process(
      relNodes: mutable.Buffer[RelNode],
      context: PreprocessorContext)
  : mutable.Buffer[RelNode] = {

    val tableConfig = context.getTableConfig

    val separationStrategy = tableConfig.getConfiguration
      .getString(OptimizerConfigOptions.TABLE_OPTIMIZER_OPERATOR_SEPARATION_STRATEGY)

    lastSeparationFilters = List()

    // Rewrites accumulate: each merged node's replacements apply to the roots produced for the
    // previous one, while parent lookups below still search the original relNodes.
    var replacedNodes = relNodes

    val lastMergedNodes = graphMergePreprocessor.getLastMergedNodes

    // The builder and executor come from the first root's cluster, so relNodes must be non-empty.
    val rexBuilder = relNodes.head.getCluster.getRexBuilder
    val rexExecutor = relNodes.head.getCluster.getPlanner.getExecutor

    lastMergedNodes.foreach {
      lastMergedNode =>
        val parents = getParents(relNodes, lastMergedNode)
        var simplifiedDisjunction: RexNode = null
        // Only when every parent is a filter are their conditions OR-ed into one predicate passing
        // any row some parent wants; the simplified disjunction feeds the common filter, the CNF
        // form is used to prune each parent.
        val simplifiedCnf = if (OperatorSeparationStrategy.checkFiltration(separationStrategy) &&
          parents.forall(_.isInstanceOf[LogicalFilter])) {
          val preparedConditions = parents.map(_.asInstanceOf[LogicalFilter].getCondition)
          simplifiedDisjunction = FlinkRexUtil.simplify(
            rexBuilder,
            RexUtil.composeDisjunction(rexBuilder, preparedConditions),
            rexExecutor,
            true
          )
          OperatorSeparationStrategy.getOSSimplifiedCNF(
            rexBuilder,
            tableConfig.getConfiguration,
            rexExecutor,
            simplifiedDisjunction)
        } else {
          null
        }

        // Starts at the parent count when the merged node is itself a filter, so AUTO then picks
        // FILTRATION even if no condition changes.
        var conditionsChanged = if (lastMergedNode.isInstanceOf[LogicalFilter]) parents.size else 0
        var newConditions = List[RexNode]()
        var separatedProjectInput = lastMergedNode
        if (simplifiedCnf != null &&
          OperatorSeparationStrategy.checkFiltration(separationStrategy)) {
          val oldConditions = parents.toList.map(_.asInstanceOf[LogicalFilter].getCondition)

          // The common filter sits between the merged node and the separated projection.
          separatedProjectInput =
            LogicalFilter.create(lastMergedNode,
              FlinkRexUtil.expandSearch(rexBuilder, simplifiedDisjunction)
            )

          newConditions = oldConditions.map {
            cond => FlinkRexUtil.removeExcessConditions(
              rexBuilder,
              cond,
              rexExecutor,
              simplifiedCnf
            )
          }
          // Counts parents whose condition was altered by pruning; two of three shortened gives 2.
          conditionsChanged = newConditions.zip(oldConditions).count(t => t._1 != t._2)
        }
        val chosenStrategy = if (separationStrategy ==
          OperatorSeparationStrategy.AUTO) {
          if (conditionsChanged > 0) {
            OperatorSeparationStrategy.FILTRATION
          } else if (parents.size < 8 && parents.size > 2) {
            // With no changed condition and 3 to 7 parents only the projection is shared, so the
            // common filter built above is dropped.
            separatedProjectInput = lastMergedNode
            OperatorSeparationStrategy.PROJECTION
          } else {
            OperatorSeparationStrategy.DISABLED
          }
        } else {
          separationStrategy
        }

        lastSeparationStrategy = chosenStrategy

        // The casts further down require every parent to be a filter or a project.
        if (OperatorSeparationStrategy.checkEnabled(chosenStrategy) &&
          parents.forall(p => p.isInstanceOf[LogicalFilter] || p.isInstanceOf[LogicalProject])) {
          // Indices are positions in the merged node's row type, gathered from the current graph.
          val references = parents.flatMap(
            el => getRefs(replacedNodes, el)
          )
          val sortedRefs = SortedSet[Int]() ++ references
          val sepProjects = references.map(
            ref => new RexInputRef(
              ref,
              lastMergedNode.getRowType.getFieldList.get(ref).getType
            ))

          // Ordering by index also drops repeated references, so each used column appears once,
          // ascending.
          val sortedProjects =
            SortedSet[RexInputRef]()(
              (x: RexInputRef, y: RexInputRef) => x.getIndex - y.getIndex) ++
              sepProjects

          // Without filtration, filter parents keep their own condition over the separated
          // projection; project parents get no condition.
          if (newConditions.isEmpty && parents.exists(_.isInstanceOf[LogicalFilter])) {
            newConditions = parents.toList.map {
              case filter: LogicalFilter => filter.getCondition
              case _ => null
            }
          }

          // Remaps conditions to the narrower row type: with sortedRefs {1, 4, 6}, $4 becomes $1
          // and $6 becomes $2.
          newConditions = newConditions.map( // sync with the separated projections
            cond => if (cond != null) {
              FlinkRexUtil.adjustInputRef(
                cond, sortedRefs.zipWithIndex.toMap
              )
            } else {
              null
            }
          )
          // keep only the referenced columns of the merged node's row type
          val columns = lastMergedNode.getRowType.getFieldList
            .zipWithIndex.filter(
              x => sortedRefs.contains(x._2)
            ).map(_._1)
          // Field order matches sortedProjects because both follow ascending index.
          val separatedRowType = new RelRecordType(
            lastMergedNode.getRowType.getStructKind,
            columns
          )
          val separatedProject = LogicalProject.create(separatedProjectInput,
            List(),
            sortedProjects.toList,
            separatedRowType
          )

          lastSeparationOperator = separatedProject

          // ind lines up with newConditions because both come from iterating the same parents set.
          parents.zipWithIndex foreach {
            case (node, ind) =>
              // A project parent reads the separated projection directly.
              if (newConditions.isEmpty || !node.isInstanceOf[LogicalFilter]) {
                // newConditions is empty only when no parent is a filter, so node is a project
                // here and the cast in replacePreviousProject holds.
                replacedNodes = replacePreviousProject(
                  replacedNodes, node, separatedProject, sortedRefs)
              } else if (newConditions(ind) != null) {
                // The filter's remaining condition is applied over the separated projection, and
                // the project above the original filter is rewired onto it.
                val newFilter = LogicalFilter.create(
                  separatedProject,
                  newConditions(ind)
                )
                lastSeparationFilters = lastSeparationFilters :+ newFilter
                replacedNodes = replacePreviousProject(
                  replacedNodes,
                  getParents(relNodes, node).head,
                  newFilter,
                  sortedRefs)
              } else {
                // With no remaining condition the original filter is recorded, and its parent
                // project reads the separated projection directly.
                lastSeparationFilters = lastSeparationFilters :+ node
                replacedNodes = replacePreviousProject(
                  replacedNodes,
                  getParents(relNodes, node).head,
                  separatedProject,
                  sortedRefs)
              }
          }
        }
    }

    replacedNodes
  }

  /**
   * Collects every node in any root's tree that has targetNode as a direct input; the set removes
   * repeats from shared subtrees.
   */
  private def getParents(relNodes: mutable.Buffer[RelNode], targetNode: RelNode): Set[RelNode] = {
    var parents = Set[RelNode]()
    relNodes.foreach {
      node =>
        parents = parents ++ getParent(node, targetNode)
    }

    parents
  }

  private def getParent(relNode: RelNode, targetNode: RelNode): List[RelNode] = {
    if (!relNode.getInputs.isEmpty) {
      var result = List[RelNode]()
      relNode.getInputs foreach {
        input =>
          // The search does not descend below targetNode; other branches are walked in full,
          // revisiting shared inputs each time.
          if (input == targetNode) {
            result = result :+ relNode
          } else {
            result = result ++ getParent(input, targetNode)
          }
      }
      result
    } else {
      List()
    }
  }

  private def getRefs(graph: mutable.Buffer[RelNode], relNode: RelNode): Array[Int] = {
    relNode match {
      // The filter's used columns are those its condition reads plus those read by the project
      // above it, which must be a LogicalProject; a filter keeps its input's row type, so these
      // index the merged node.
      case filter: LogicalFilter =>
        val parents = getParents(graph, relNode)
        RelOptUtil.InputFinder.bits(
          parents.head.asInstanceOf[LogicalProject].getProjects,
          filter.getCondition
        ).toArray
      case project: LogicalProject =>
        RelOptUtil.InputFinder.bits(
          project.getProjects,
          null
        ).toArray
      // Other node kinds give null.
      case _ => null
    }
  }

  private def replacePreviousProject(
      relNodes: mutable.Buffer[RelNode],
      toReplace: RelNode,
      replacement: RelNode,
      intRefs: scala.collection.SortedSet[Int]): mutable.Buffer[RelNode] = {
    val refs = toReplace.asInstanceOf[LogicalProject].getProjects
    // Example: with intRefs {2, 5}, $5 in the old project becomes $1 over the replacement.
    val adjustedRefs = refs.map(FlinkRexUtil.adjustInputRef(_, intRefs.zipWithIndex.toMap))
    // Keeping toReplace's row type leaves the schema seen by its consumers unchanged.
    val newOperator = LogicalProject.create(
      replacement,
      List(),
      adjustedRefs,
      toReplace.getRowType
    )
    val shuttle = new ReplaceRelShuttle(toReplace, newOperator)
    // Applies the swap to every root and returns the rewritten roots.
    relNodes.map(_.accept(shuttle))
  }
}
