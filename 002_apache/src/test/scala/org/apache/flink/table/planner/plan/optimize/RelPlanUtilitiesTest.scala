/*
 * Runs planner pieces on Calcite trees parsed from SQL over two datagen tables in a streaming
 * TableEnvironment. GraphMergePreprocessor must return roots that share equal sub-plans.
 * OperatorSeparationPrepareRule, inserted before the logical rewrite phase, must record the single
 * calc it prepares. OverEventDataExpireGetIndexFromRelNodeRule must store the event-time field's
 * index in the trait it finds, and OverDataExpireTraitDef must put its trait on a copy and default
 * to NONE.
 */
package org.apache.flink.table.planner.plan.optimize

import org.apache.flink.table.api.{EnvironmentSettings, TableEnvironment}
import org.apache.flink.table.api.internal.TableEnvironmentImpl
import org.apache.flink.table.planner.calcite.CalciteConfigBuilder
import org.apache.flink.table.planner.delegation.PlannerBase
import org.apache.flink.table.planner.operations.PlannerQueryOperation
import org.apache.flink.table.planner.plan.optimize.processor._
import org.apache.flink.table.planner.plan.optimize.program._
import org.apache.flink.table.planner.plan.rules.logical.{OperatorSeparationPrepareRule, OverEventDataExpireGetIndexFromRelNodeRule}

import org.apache.calcite.plan.hep.{HepMatchOrder, HepPlanner, HepProgramBuilder}
import org.apache.calcite.rel.RelNode
import org.apache.calcite.rel.logical.{LogicalProject, LogicalWindow}
import org.apache.calcite.rel.rules.CoreRules
import org.apache.calcite.tools.RuleSets
import org.junit.jupiter.api.Assertions.{assertEquals, assertSame}
import org.junit.jupiter.api.Test

import java.util.Collections

import scala.collection.mutable

/** J6 (logical side): sub-plan merging, the prepare rule, the over-expire index rule and traits. */
class RelPlanUtilitiesTest {

  private val tEnv = TableEnvironment.create(EnvironmentSettings.inStreamingMode())
  tEnv.executeSql("CREATE TABLE src (x INT, y INT) WITH ('connector'='datagen')")
  // The computed column z gives the wide table's scan a projection, so an over window on it has a
  // project below the window.
  tEnv.executeSql("CREATE TABLE wide (x INT, y INT, z AS y + 1) WITH ('connector'='datagen')")
  private val planner = tEnv.asInstanceOf[TableEnvironmentImpl].getPlanner.asInstanceOf[PlannerBase]

  private def rel(sql: String): RelNode =
    planner.getParser.parse(sql).get(0).asInstanceOf[PlannerQueryOperation].getCalciteTree

  @Test
  def graphMergeSharesEqualSubPlansAcrossRoots(): Unit = {
    val preprocessor = new GraphMergePreprocessor
    val roots = preprocessor.process(
      mutable.Buffer(rel("SELECT x FROM src WHERE x > 1"), rel("SELECT y FROM src WHERE y > 2")),
      tEnv.getConfig)
    // Each tree is a project over a filter over a scan, so two getInput(0) steps reach the scan.
    // After merging, both roots hold the same scan instance, and it is the only merged node
    // reported.
    val scan = roots.head.getInput(0).getInput(0)
    assertSame(scan, roots(1).getInput(0).getInput(0))
    assertEquals(Set(scan), preprocessor.getLastMergedNodes.toSet)

    // Equal filters too: the projections differ, the filter below them is shared.
    val sameFilter = new GraphMergePreprocessor().process(
      mutable.Buffer(rel("SELECT x FROM src WHERE x > 1"), rel("SELECT y FROM src WHERE x > 1")),
      tEnv.getConfig)
    assertSame(sameFilter.head.getInput(0), sameFilter(1).getInput(0))

    // A self-join: both equal scans walk up to the one root, which has no parent.
    val selfJoin = rel("SELECT a.x FROM src a JOIN src b ON a.x = b.y")
    assertSame(selfJoin,
      new GraphMergePreprocessor().process(mutable.Buffer(selfJoin), tEnv.getConfig).head)
  }

  @Test
  def rulesRecordCalcsAndTheEventTimeIndex(): Unit = {
    val prepare = new OperatorSeparationPrepareRule
    val program = FlinkStreamProgram.buildProgram(tEnv.getConfig)
    program.addBefore(
      FlinkStreamProgram.LOGICAL_REWRITE,
      "prepare",
      FlinkHepRuleSetProgramBuilder.newBuilder[StreamOptimizeContext]
        .setHepRulesExecutionType(HEP_RULES_EXECUTION_TYPE.RULE_SEQUENCE)
        .setHepMatchOrder(HepMatchOrder.BOTTOM_UP)
        .add(RuleSets.ofList(prepare))
        .build())
    // The changed program takes effect only once it is set as the stream program in the planner
    // config. explainSql then runs it on the query.
    tEnv.getConfig.setPlannerConfig(new CalciteConfigBuilder().replaceStreamProgram(program).build())
    tEnv.explainSql("SELECT x + 1 FROM src WHERE x > 0")
    assertEquals(1, prepare.getPreparedCalcs.size)
    assertEquals(1, prepare.getPreparedCalcs.head._2.length)

    // Over windows: with a projection below the window, the index of the event-time field in it is
    // recorded; over a plain scan the trait keeps no index.
    for ((table, index) <- Seq(("wide", 1), ("src", null))) {
      // This rule splits the OVER call into a LogicalWindow under a LogicalProject, which is the
      // shape the index rule matches.
      val hep = new HepPlanner(
        new HepProgramBuilder().addRuleInstance(CoreRules.PROJECT_TO_LOGICAL_PROJECT_AND_WINDOW).build())
      hep.setRoot(rel(s"SELECT x, SUM(y) OVER (PARTITION BY x ORDER BY y " +
        s"ROWS BETWEEN 2 PRECEDING AND CURRENT ROW) FROM $table"))
      val top = hep.findBestExp().asInstanceOf[LogicalProject]
      val window = top.getInput.asInstanceOf[LogicalWindow]
      // The input ref points at field 1 of the window's input, which is y in both tables. The rule
      // records where that field sits: 1 for wide and nothing for src.
      val expire = new OverEventTimeDataExpireTrait(
        "y", top.getCluster.getRexBuilder.makeInputRef(window.getInput, 1), null)
      val withTrait = OverEventTimeDataExpireTraitDef.INSTANCE.convert(null, window, expire, false)
      val indexRule = new HepPlanner(
        new HepProgramBuilder().addRuleInstance(OverEventDataExpireGetIndexFromRelNodeRule.INSTANCE).build())
      // The rule sees the trait only on a node inside the tree, so the project is copied over the
      // window that carries it.
      indexRule.setRoot(top.copy(top.getTraitSet, Collections.singletonList(withTrait)))
      indexRule.findBestExp()
      assertEquals(index, expire.eventFiledOtherAliasIndex)
    }
  }

  @Test
  def traitDefPutsItsTraitOnACopy(): Unit = {
    val expire = new OverDataExpireTrait(60000L, true)
    val converted = OverDataExpireTraitDef.INSTANCE.convert(null, rel("SELECT * FROM src"), expire, false)
    assertEquals(expire, converted.getTraitSet.getTrait(OverDataExpireTraitDef.INSTANCE))
    assertEquals(OverDataExpireTrait.NONE, OverDataExpireTraitDef.INSTANCE.getDefault)
  }
}
