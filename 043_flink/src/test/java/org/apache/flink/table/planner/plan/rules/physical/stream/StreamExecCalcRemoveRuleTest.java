/*
 * Captures the stream physical plan of a query, then runs StreamExecCalcRemoveRule alone on two
 * calcs. A capturing step is inserted before PHYSICAL_REWRITE, and explainSql drives the optimizer
 * through it. From the captured projecting calc the test builds an identity calc over the same
 * scan. The rule replaces the identity calc with its input and leaves the projecting calc in
 * place.
 */
package org.apache.flink.table.planner.plan.rules.physical.stream;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.plan.hep.HepProgramBuilder;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexProgram;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.planner.calcite.CalciteConfigBuilder;
import org.apache.flink.table.planner.plan.nodes.physical.stream.StreamPhysicalCalc;
import org.apache.flink.table.planner.plan.optimize.program.FlinkChainedProgram;
import org.apache.flink.table.planner.plan.optimize.program.FlinkStreamProgram;
import org.apache.flink.table.planner.plan.optimize.program.StreamOptimizeContext;
import org.junit.jupiter.api.Test;

/** J3: the rule on the stream physical plan of a query, taken after FlinkStreamProgram.PHYSICAL. */
class StreamExecCalcRemoveRuleTest {

    /**
     * A HepPlanner holding only this rule keeps applying it wherever it matches, and findBestExp
     * returns the rewritten tree.
     */
    private static RelNode removeCalcs(RelNode root) {
        HepPlanner planner =
                new HepPlanner(
                        new HepProgramBuilder()
                                .addRuleInstance(StreamExecCalcRemoveRule.INSTANCE)
                                .build());
        planner.setRoot(root);
        return planner.findBestExp();
    }

    @Test
    void trivialCalcGivesWayToItsInputAndAProjectingCalcStays() {
        TableEnvironment tEnv = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        tEnv.executeSql("CREATE TABLE src (x INT, y INT) WITH ('connector'='datagen')");
        // A one-element array lets the lambda below store the plan, since a lambda cannot assign a
        // local variable.
        RelNode[] physical = new RelNode[1];
        FlinkChainedProgram<StreamOptimizeContext> program =
                FlinkStreamProgram.buildProgram(tEnv.getConfig());
        // The capture runs just before PHYSICAL_REWRITE, so it sees the output of the physical
        // phase. The assignment expression evaluates to root, so the step passes the plan on
        // unchanged.
        program.addBefore(
                FlinkStreamProgram.PHYSICAL_REWRITE(),
                "physical-plan",
                (root, context) -> physical[0] = root);
        // Replacing the stream program makes later optimizations of this environment run the
        // program with the capture step.
        tEnv.getConfig()
                .setPlannerConfig(new CalciteConfigBuilder().replaceStreamProgram(program).build());
        // Only the optimization matters here. The cast below relies on the top physical node being
        // the calc that filters x > 0 and computes x + 1.
        tEnv.explainSql("SELECT x + 1 FROM src WHERE x > 0");

        StreamPhysicalCalc calc = (StreamPhysicalCalc) physical[0];
        RelNode scan = calc.getInput();
        // An identity program over the scan's row type passes every input column through unchanged
        // and has no condition.
        RelNode trivial =
                calc.copy(calc.getTraitSet(), scan, RexProgram.createIdentity(scan.getRowType()));
        // Classes are compared because the rule's output is a tree, not the same scan instance.
        assertSame(scan.getClass(), removeCalcs(trivial).getClass());
        assertSame(StreamPhysicalCalc.class, removeCalcs(calc).getClass());
    }
}
