/*
 * Rewrites a plan after graph merging so that the consumers of each merged node read through one
 * shared projection holding only the columns they use. When filtration applies, it also puts one
 * filter with the OR of their conditions beneath that projection. The process method takes the
 * merged nodes recorded by the GraphMergePreprocessor and finds their consumers across all root
 * nodes. It then picks a strategy from the table configuration, builds the shared LogicalProject
 * and rewires each consumer through replacePreviousProject, which swaps nodes in every root with a
 * ReplaceRelShuttle. The three public vars keep the filters, project and strategy produced by the
 * latest call.
 */
package org.apache.flink.table.planner.plan.optimize

import org.apache.flink.table.api.TableConfig
import org.apache.flink.table.api.config.OptimizerConfigOptions
import org.apache.flink.table.planner.plan.utils.{FlinkRexUtil, ReplaceRelShuttle}

import org.apache.calcite.plan.RelOptUtil
import org.apache.calcite.rel.`type`.RelRecordType
import org.apache.calcite.rel.hint.RelHint
import org.apache.calcite.rel.logical.{LogicalFilter, LogicalProject}
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rex.{RexInputRef, RexNode, RexUtil}

import scala.collection.JavaConversions._
import scala.collection.{immutable, mutable}

/**
 * process reads the merged nodes recorded by graphMergePreprocessor, so that preprocessor must
 * have run on the same plan before this one.
 */
class OperatorSeparationPreprocessor(graphMergePreprocessor: GraphMergePreprocessor)
  extends RelNodeGraphPreprocessor {

  /**
   * Filters placed over the separated project during the latest call, in parent order, holding the
   * original filter where its condition was left unchanged; cleared at the start of each process
   * call.
   */
  var lastSeparationFilters = List[RelNode]()
  /**
   * Separated LogicalProject built most recently; it is not reset between calls, so it keeps an
   * earlier value when nothing gets separated.
   */
  var lastSeparationOperator: RelNode = _
  /**
   * Strategy chosen for the last merged node that process handled.
   */
  var lastSeparationStrategy: String = _

  /**
   * A separation algorithm that separates merged operators with respect to column indices
   * and filtering conditions. It creates projection over merged by GraphMergePreprocessor node
   * and modifies projections and conditions of the merged nodes. For example:
   * Project(field=[a])    Project(field=[b])        Project(field=[a])       Project(field=[b])
   *        |                      |                            \               /
   *        ----------\/-------------                            Project(field=[a, b])
   *                  /\                                ===>           |
   *        Merged(field=[a, b])                              Merged(field=[a, b])
   *                  |                                                |
   *    SeparatedProject(field=[a, b])                      SeparatedProject(field=[a, b])
   * This algorithm is also capable of combining disjunctive filtering conditions. It is applied
   * when the filtering strategy is enabled (TABLE_OPTIMIZER_OPERATOR_SEPARATION_STRATEGY is set to
   * filtration or auto) and parent nodes are filters.
   * Project(...)  Filter(cond=[a])    Filter(cond=[b])
   *        \             /                   /
   *        ------\/------              Filter(cond=[a OR b])
   *              /\             ===>          |
   *        Merged(...)                 Merged(...)
   *              |                             |
   *    SeparatedProject(...)          SeparatedProject(...)
   * Here the `...` means that this parts of nodes are not important for this rule.
   */
  override def process(relNodes: mutable.Buffer[RelNode], tableConfig: TableConfig)
  : mutable.Buffer[RelNode] = {
    val separationStrategy = tableConfig.getConfiguration.getString(
      OptimizerConfigOptions.TABLE_OPTIMIZER_OPERATOR_SEPARATION_STRATEGY)
    lastSeparationFilters = List[RelNode]()
    // Every replacement returns a rebuilt buffer, so later rewrites must start from this variable,
    // while parents are still looked up in the original relNodes.
    var replacedNodes = relNodes
    val lastMergedNodes = graphMergePreprocessor.getLastMergedNodes
    // Takes the cluster from the first root, so relNodes must not be empty.
    val rexBuilder = relNodes.head.getCluster.getRexBuilder
    val rexExecutor = relNodes.head.getCluster.getPlanner.getExecutor
    lastMergedNodes.foreach(lastMergedNode => {
      val parents = getParents(relNodes, lastMergedNode)

      // try to simplify disjunction of conjunctive predicates in the CNF normal form
      var simplifiedDisjunction: RexNode = null
      // Only when filtration is allowed and every consumer is a filter, e.g. (a>1 AND b=2) OR (a>1
      // AND c=3) is simplified and brought to CNF as a>1 AND (b=2 OR c=3), exposing shared
      // conjuncts.
      val simplifiedCnf = if (OperatorSeparationStrategy
        .checkFiltration(separationStrategy)
        && parents.forall(el => el.isInstanceOf[LogicalFilter])) {
        val preparedConditions = parents.map(rel => rel.asInstanceOf[LogicalFilter].getCondition)
        simplifiedDisjunction = FlinkRexUtil.simplify(rexBuilder,
          RexUtil.composeDisjunction(rexBuilder, preparedConditions), rexExecutor, allowPushDown = true)
        val cnf = RexUtil.toCnf(rexBuilder, simplifiedDisjunction)
        FlinkRexUtil.simplify(rexBuilder, cnf, rexExecutor, allowPushDown = true)
      } else {
        null
      }

      // When the merged node is itself a filter, the count starts at the parent count, so AUTO
      // picks filtration even without rewritten conditions; newConditions stays empty unless
      // conditions are recomputed below.
      var (conditionsChanged, newConditions, separatedProjectInput) = lastMergedNode match {
        case _: LogicalFilter => (parents.size, List[RexNode](), lastMergedNode)
        case _ => (0, List[RexNode](), lastMergedNode)
      }

      if (simplifiedCnf != null && OperatorSeparationStrategy.checkFiltration(separationStrategy)) {
        val oldConditions = parents
          .toList
          .map(rel => rel.asInstanceOf[LogicalFilter].getCondition)

        // The shared filter keeps the whole simplified disjunction with SEARCH calls expanded,
        // while findNewCondition reduces each parent's condition against the CNF to what it still
        // needs.
        separatedProjectInput = LogicalFilter.create(lastMergedNode,
          FlinkRexUtil.expandSearch(rexBuilder, simplifiedDisjunction))
        newConditions = oldConditions.map(cond => FlinkRexUtil
          .findNewCondition(rexBuilder, cond, rexExecutor, simplifiedCnf))
        // Counts parents whose reduced condition differs from the original one.
        conditionsChanged = newConditions.zip(oldConditions).count(x => x._1 != x._2)
      }

      // In AUTO mode, e.g. 5 parents with no changed condition give PROJECTION directly over the
      // merged node, dropping the shared filter, while 2 or 8 parents give DISABLED.
      val chosenStrategy = if (separationStrategy == OperatorSeparationStrategy.AUTO) {
        if (conditionsChanged > 0 ) {
          OperatorSeparationStrategy.FILTRATION
        } else if (parents.size < 8 && parents.size > 2) {
          separatedProjectInput = lastMergedNode
          OperatorSeparationStrategy.PROJECTION
        } else {
          OperatorSeparationStrategy.DISABLED
        }
      } else {
        separationStrategy
      }

      lastSeparationStrategy = chosenStrategy

      // Separation only runs when every consumer is a filter or a project, which are the only
      // kinds getRefs can read.
      if (OperatorSeparationStrategy.checkEnabled(chosenStrategy) && parents.forall(p =>
        p.isInstanceOf[LogicalFilter] || p.isInstanceOf[LogicalProject])) {
        // collect the input columns referenced by the parents
        val references = parents.flatMap(x => getRefs(replacedNodes, x))
        // References are deduplicated and sorted, e.g. 5, 2, 7, 2 become {2, 5, 7}, and the
        // position map 2→0, 5→1, 7→2 rewrites conditions over the narrower row.
        val sortedRefs = immutable.SortedSet[Int]() ++ references
        val sepProjects = references.map(ref => new RexInputRef(
          ref, lastMergedNode.getRowType.getFieldList.get(ref).getType))
        // Ordering by index also drops duplicate refs, so the projected fields line up with
        // sortedRefs and with the columns below.
        val sortedProjects = immutable.SortedSet[RexInputRef]()(new Ordering[RexInputRef] {
          override def compare(x: RexInputRef, y: RexInputRef): Int = x.getIndex - y.getIndex
        }) ++ sepProjects

        newConditions = newConditions.map(cond => if (cond != null) FlinkRexUtil
          .adjustInputRef(cond, sortedRefs.zipWithIndex.toMap) else null)
        // Keeps the merged row's fields whose index was referenced, in ascending index order.
        val columns = lastMergedNode.getRowType.getFieldList.zipWithIndex
          .filter(x => sortedRefs.contains(x._2)).map(_._1)
        val separatedRowType = new RelRecordType(lastMergedNode.getRowType.getStructKind, columns)
        val separatedProject = LogicalProject.create(separatedProjectInput,
          List[RelHint](), sortedProjects.toList, separatedRowType)
        lastSeparationOperator = separatedProject
        parents.zipWithIndex.foreach(indNode => {
          // Empty newConditions means filtration was not computed, so project parents are rebuilt
          // directly and filter parents keep their own condition over the separated project.
          if (newConditions.isEmpty) {
            indNode._1 match {
              case filter: LogicalFilter =>
                val newFilter = LogicalFilter.create(separatedProject, FlinkRexUtil
                  .adjustInputRef(filter.getCondition, sortedRefs.zipWithIndex.toMap))
                // A filter parent is expected to sit below a LogicalProject; that project is
                // rebuilt over the new filter with its expressions remapped.
                replacedNodes = replacePreviousProject(replacedNodes,
                  getParents(relNodes, filter).head, newFilter, sortedRefs)
              case _ =>
                // A project parent is rebuilt directly over the separated project.
                replacedNodes = replacePreviousProject(replacedNodes,
                  indNode._1, separatedProject, sortedRefs)
            }
          } else {
            if (newConditions(indNode._2) != null) {
              val newFilter = LogicalFilter.create(separatedProject, newConditions(indNode._2))
              lastSeparationFilters = lastSeparationFilters :+ newFilter
              replacedNodes = replacePreviousProject(replacedNodes,
                getParents(relNodes, indNode._1).head, newFilter, sortedRefs)
            } else {
              // no changes were made to the current filter, leave it as is
              lastSeparationFilters = lastSeparationFilters :+ indNode._1
              replacedNodes = replacePreviousProject(replacedNodes,
                getParents(relNodes, indNode._1).head, separatedProject, sortedRefs)
            }
          }
        })
      }
    })
    replacedNodes
  }

  /**
   * Collects every node, under any root, that takes targetNode as a direct input; the Set removes
   * nodes reached along several paths.
   */
  private def getParents(relNodes: mutable.Buffer[RelNode], targetNode: RelNode): Set[RelNode] = {
    var parents = Set[RelNode]()
    relNodes.foreach(node =>
      parents = parents ++ getParent(node, targetNode)
    )
    parents
  }

  /**
   * Depth-first search that records relNode when one of its inputs is targetNode and does not
   * descend into targetNode itself.
   */
  private def getParent(relNode: RelNode, targetNode: RelNode): List[RelNode] = {
    if (relNode.getInputs.isEmpty) {
      List[RelNode]()
    } else {
      var result = List[RelNode]()
      relNode.getInputs.foreach(input => {
        if (input == targetNode) {
          result = result :+ relNode
        } else {
          result = result ++ getParent(input, targetNode)
        }
      })
      result
    }
  }

  /**
   * For a filter, gathers the input indices used by its condition and by the expressions of its
   * first parent project. For a project, gathers those used by its expressions. Any other node
   * gives null.
   */
  private def getRefs(graph: mutable.Buffer[RelNode], relNode: RelNode): Array[Int] = {
    if (relNode.isInstanceOf[LogicalFilter]) {
      val parents = getParents(graph, relNode)
      RelOptUtil.InputFinder.bits(parents.head.asInstanceOf[LogicalProject].getProjects,
        relNode.asInstanceOf[LogicalFilter].getCondition)
        .toArray
    } else if (relNode.isInstanceOf[LogicalProject]) {
      RelOptUtil.InputFinder.bits(relNode.asInstanceOf[LogicalProject].getProjects, null).toArray
    } else {
      null
    }
  }

  /**
   * Rebuilds toReplace, which must be a LogicalProject, over replacement. Its expressions are
   * remapped through the positions in intRefs, and its row type stays unchanged. The new node is
   * then put in its place in every root.
   */
  private def replacePreviousProject(relNodes: mutable.Buffer[RelNode],
      toReplace: RelNode,
      replacement: RelNode,
      intRefs: scala.collection.SortedSet[Int]):
  mutable.Buffer[RelNode] = {
    val refs = toReplace.asInstanceOf[LogicalProject].getProjects
    val adjustedRefs = refs.map(ref => FlinkRexUtil
      .adjustInputRef(ref, intRefs.zipWithIndex.toMap))
    val newOperator = LogicalProject.create(replacement,
      List[RelHint](), adjustedRefs, toReplace.getRowType)
    val shuttle = new ReplaceRelShuttle(toReplace, newOperator)
    // Each root is rewritten by the shuttle, and the results form the returned buffer.
    relNodes.map(x => x.accept(shuttle))
  }
}
