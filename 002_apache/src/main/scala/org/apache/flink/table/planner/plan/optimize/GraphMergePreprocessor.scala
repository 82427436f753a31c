/*
 * Merges duplicate branches of a multi-root plan so that equal sub-trees read from one shared
 * node. It records child-to-parent edges from every root and pairs up leaf inputs that have equal
 * digests. It climbs both paths while the digests still match, and where the parents first differ
 * it groups them under the first input of one parent. process then rewires each grouped parent
 * onto that input across all roots.
 */
package org.apache.flink.table.planner.plan.optimize

import org.apache.flink.table.api.TableConfig
import org.apache.flink.table.planner.plan.utils.ReplaceRelShuttle

import org.apache.calcite.rel.RelNode
import org.apache.calcite.rel.logical.{LogicalFilter, LogicalProject}

import scala.collection.JavaConversions._
import scala.collection.mutable

class GraphMergePreprocessor extends RelNodeGraphPreprocessor {

  /**
   * Child-to-parent edges. A child with several parents keeps only the last parent recorded. It is
   * filled by prepareReplacements and emptied at the end of process.
   */
  private var edgesMap: Map[RelNode, RelNode] = Map[RelNode, RelNode]()

  /**
   * Groups from the latest process call, which getLastMergedNodes reads.
   */
  private var replacements: Map[RelNode, Set[RelNode]] = Map[RelNode, Set[RelNode]]()

  override def process(
      relNodes: mutable.Buffer[RelNode],
      tableConfig: TableConfig): mutable.Buffer[RelNode] = {

    var replacedNodes = relNodes
    replacements = prepareReplacements(relNodes)
    replacements.filter(f => f._2.size > 1)
      .foreach(
        fork => fork._2.foreach(
          node => {
            // Only the first input is compared. For example, sources S1 and S2 with equal digests
            // under projects P1 and P2 give S1 -> {P1, P2}, so S2 is replaced by S1 in every root.
            if (node.getInput(0) != fork._1) {
              val shuttle: ReplaceRelShuttle = new ReplaceRelShuttle(node.getInput(0), fork._1)
              replacedNodes = replacedNodes.map(_.accept(shuttle))
            }
          }
        )
      )
    edgesMap = Map[RelNode, RelNode]()
    replacedNodes
  }

  private def prepareReplacements(relNodes: mutable.Buffer[RelNode])
    : Map[RelNode, Set[RelNode]] = {

    var replacements: Map[RelNode, Set[RelNode]] = Map[RelNode, Set[RelNode]]()
    var sourcesList: List[RelNode] = Nil

    // Walks up from two nodes with equal digests until their parents differ and
    // records the differing parents under their common input.
    def fillReplacements(left: RelNode, right: RelNode): Unit = {
      if (left.getRelDigest == right.getRelDigest) {
        if (edgesMap.contains(left) && edgesMap.contains(right)) {
          fillReplacements(edgesMap(left), edgesMap(right))
        }
      } else {
        val currentValue = replacements.getOrDefault(left.getInput(0), null)
        var targetKey = left.getInput(0)
        // Filters take priority. A filter paired with a project keeps only the filter, which gives
        // a one-element set that process skips.
        var targetValue = if (!left.isInstanceOf[LogicalFilter] &&
          !right.isInstanceOf[LogicalFilter]) {
          Set(left, right).filter(_.isInstanceOf[LogicalProject])
        } else {
          Set(left, right).filter(_.isInstanceOf[LogicalFilter])
        }

        if (currentValue != null) {
          replacements += (targetKey -> (currentValue ++ targetValue))
        } else {
          // Each pair of sources is visited in both orders. The reverse visit finds the key with
          // the equal digest and adds to it instead of creating a second entry.
          replacements.foreach(
            el => if (el._1.getRelDigest == targetKey.getRelDigest) {
              targetKey = el._1
              targetValue = el._2 ++ targetValue
            }
          )
          replacements += (targetKey -> targetValue)
        }
      }
    }

    // Records child-to-parent edges and collects the source nodes.
    def buildGraph(relNode: RelNode): Unit = {
      if (relNode.getInputs.isEmpty) {
        sourcesList = sourcesList :+ relNode
      } else {
        relNode.getInputs.foreach(input => {
          edgesMap += (input -> relNode)
          buildGraph(input)
        })
      }
    }

    relNodes.foreach(buildGraph)

    sourcesList.foreach(
      left => sourcesList.foreach(
        right => {
          if (left != right && left.getRelDigest == right.getRelDigest) {
            fillReplacements(left, right)
          }
        }
      )
    )

    // Drops any key that already sits inside another entry's set. The loop runs over snapshots, so
    // removing entries does not disturb it.
    val keyOperators = replacements.keys
    if (replacements.size > 1) {
      replacements.foreach(
        replacement => keyOperators.foreach(
          key => {
            if (replacement._2.contains(key)) {
              replacements -= key
            }
          }
        )
      )
    }
    replacements
  }

  def getLastMergedNodes: Iterable[RelNode] = {
    replacements.filter(f => f._2.size > 1).keys
  }
}
