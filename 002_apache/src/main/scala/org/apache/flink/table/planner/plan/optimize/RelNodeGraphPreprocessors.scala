/*
 * Chooses which plan-graph passes run, based on the table configuration. Graph merging always
 * comes before operator separation.
 */
package org.apache.flink.table.planner.plan.optimize

import org.apache.flink.table.api.config.OptimizerConfigOptions
import org.apache.flink.table.api.TableConfig

/**
 * Contains different [[RelNodeGraphPreprocessor]] implementations.
 */
object RelNodeGraphPreprocessors {

  /**
   * Each instance is created once and reused across calls. The separation preprocessor is given
   * this same merge instance.
   */
  private val graphMergePreprocessor: GraphMergePreprocessor = new GraphMergePreprocessor()

  private val operatorSeparationPreprocessor: OperatorSeparationPreprocessor =
    new OperatorSeparationPreprocessor(graphMergePreprocessor)

  def getPreprocessors(tableConfig: TableConfig): List[RelNodeGraphPreprocessor] = {
    var preprocessors: List[RelNodeGraphPreprocessor] = Nil
    val operatorSeparationStrategy: String = tableConfig.getConfiguration.getString(
      OptimizerConfigOptions.TABLE_OPTIMIZER_OPERATOR_SEPARATION_STRATEGY)
    val operatorSeparationEnabled = OperatorSeparationStrategy.checkEnabled(
      operatorSeparationStrategy)

    // Merging is forced on whenever separation is on. For example, the strategy PROJECTION with
    // the merge flag false still yields [merge, separation]. DISABLED or any unlisted string turns
    // separation off.
    val graphMergeEnabled = tableConfig.getConfiguration.getBoolean(
      OptimizerConfigOptions.TABLE_OPTIMIZER_GRAPH_MERGE_ENABLED) || operatorSeparationEnabled

    if (graphMergeEnabled) preprocessors :+= graphMergePreprocessor
    if (operatorSeparationEnabled) preprocessors :+= operatorSeparationPreprocessor

    preprocessors
  }
}
