package org.apache.flink.table.planner.plan.optimize.processor

import org.apache.flink.table.api.TableConfig
import org.apache.flink.table.api.config.OptimizerConfigOptions

object RelNodeGraphPreprocessors {
  /**
   * This one instance is shared by every call, and the separation preprocessor is built around
   * this same instance.
   */
  private val graphMergePreprocessor = new GraphMergePreprocessor
  private val operatorSeparationPreprocessor = new OperatorSeparationPreprocessor(
    graphMergePreprocessor
  )

  /**
   * Create a list of preprocessors for 'DAG of RelNode' before optimization. The order of
   * preprocessing by list is from front to back.
   *
   * The concept of [[RelNodeGraphPreprocessor]] only includes logical implementation, so the
   * implementation instances can be static and reused. So we keep relevant instances as global
   * static variables, just like [[graphMergePreprocessor]] and
   * [[operatorSeparationPreprocessor]]. You can add instances at any time under the above
   * constraints.
   *
   * The procession order of preprocessors introduced by configuration items will not change.
   * The configuration may be dynamically effective and cannot be solidified.
   * for example, the processing order of preprocessors is
   * [[GraphMergePreprocessor]], [[OperatorSeparationPreprocessor]], [[AttachSideOutputSinksPreprocessor]],
   * then the order of [[graphMergePreprocessor]] and [[operatorSeparationPreprocessor]] will not change
   * and the new [[AttachSideOutputSinksPreprocessor]] processor will be inserted in the front.
   */
  def getPreprocessors(tableConfig: TableConfig): List[RelNodeGraphPreprocessor] = {
    // Entries are only appended, so list order is run order.
    var preprocessors = List.empty[RelNodeGraphPreprocessor]

    val operatorSeparationStrategy = tableConfig.getConfiguration.getString(
      OptimizerConfigOptions.TABLE_OPTIMIZER_OPERATOR_SEPARATION_STRATEGY)
    val operatorSeparationEnabled = OperatorSeparationStrategy.checkEnabled(
      operatorSeparationStrategy)
    // Separation implies merging. When the separation strategy is enabled, graph merge runs even
    // if its own option is false.
    val graphMergeEnabled = tableConfig.getConfiguration.getBoolean(
      OptimizerConfigOptions.TABLE_OPTIMIZER_GRAPH_MERGE_ENABLED) || operatorSeparationEnabled

    // Always added, and added first, so side-output sinks are attached before any merge or
    // separation runs.
    preprocessors = preprocessors :+ AttachSideOutputSinksPreprocessor

    if (graphMergeEnabled) {
      preprocessors = preprocessors :+ graphMergePreprocessor
    }

    // Always comes after the merge step, because enabling separation also sets graphMergeEnabled.
    if (operatorSeparationEnabled) {
      preprocessors = preprocessors :+ operatorSeparationPreprocessor
    }

    preprocessors
  }
}
