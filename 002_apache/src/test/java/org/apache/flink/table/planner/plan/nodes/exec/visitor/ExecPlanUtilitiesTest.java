/*
 * Checks two exec-side helpers on queries planned by a streaming table environment. The
 * constructor registers the function twice and the tables src and snk, which every later parse
 * resolves, so it runs before each test. The first test parses a SELECT into its Calcite
 * projection and asks UDFVisitor, expression by expression, whether a user function appears in it.
 * The second plans an INSERT down to exec nodes and translates the node feeding the sink. It hands
 * that node's transformation id to ConfigureExecNodeParallelismVisitor and checks where the
 * parallelism lands. It then hangs a StreamExecSideOutput under the same node and checks the tag
 * and input of its transformation.
 */
package org.apache.flink.table.planner.plan.nodes.exec.visitor;

import static org.apache.flink.table.api.config.ExecutionConfigOptions.TABLE_EXEC_RESOURCE_DEFAULT_PARALLELISM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.logical.LogicalProject;
import org.apache.flink.api.dag.Transformation;
import org.apache.flink.streaming.api.transformations.SideOutputTransformation;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.api.internal.TableEnvironmentImpl;
import org.apache.flink.table.functions.ScalarFunction;
import org.apache.flink.table.operations.ModifyOperation;
import org.apache.flink.table.planner.delegation.PlannerBase;
import org.apache.flink.table.planner.operations.PlannerQueryOperation;
import org.apache.flink.table.planner.plan.nodes.exec.ExecEdge;
import org.apache.flink.table.planner.plan.nodes.exec.ExecNodeBase;
import org.apache.flink.table.planner.plan.nodes.exec.InputProperty;
import org.apache.flink.table.planner.plan.nodes.exec.stream.StreamExecSideOutput;
import org.apache.flink.table.types.logical.RowType;
import org.junit.jupiter.api.Test;

import scala.collection.JavaConverters;

/** J6 (exec side): UDF detection, per-node parallelism and the side-output node on a planned query. */
class ExecPlanUtilitiesTest {

    /** A user function. */
    public static class Twice extends ScalarFunction {
        /**
         * Doubles its argument and passes null through, so a null x yields null instead of failing
         * on unboxing.
         */
        public Integer eval(Integer x) {
            return x == null ? null : 2 * x;
        }
    }

    private final TableEnvironment tEnv =
            TableEnvironment.create(EnvironmentSettings.inStreamingMode());
    /**
     * Cast down to PlannerBase to reach the parser, rel translation, optimizer and exec-graph
     * translation that the tests call directly.
     */
    private final PlannerBase planner =
            (PlannerBase) ((TableEnvironmentImpl) tEnv).getPlanner();

    ExecPlanUtilitiesTest() {
        tEnv.createTemporarySystemFunction("twice", Twice.class);
        // DDL only declares the tables in the catalog; no job runs against datagen or blackhole
        // here.
        tEnv.executeSql("CREATE TABLE src (x INT) WITH ('connector'='datagen')");
        tEnv.executeSql("CREATE TABLE snk (y INT) WITH ('connector'='blackhole')");
    }

    @Test
    void udfVisitorFindsAUdfInAnyOperand() {
        LogicalProject project =
                (LogicalProject)
                        ((PlannerQueryOperation)
                                        planner.getParser()
                                                .parse("SELECT POWER(twice(x), 1), x + 1, twice(x) FROM src")
                                                .get(0))
                                .getCalciteTree();
        // The call to twice sits as an operand inside POWER, so the visitor must descend into
        // operands to answer true.
        assertTrue(project.getProjects().get(0).accept(UDFVisitor.INSTANCE));
        assertFalse(project.getProjects().get(1).accept(UDFVisitor.INSTANCE));
        assertTrue(project.getProjects().get(2).accept(UDFVisitor.INSTANCE));
    }

    @Test
    void parallelismGoesToTheNodeOfTheTransformationAndSideOutputReadsItsTag() {
        ModifyOperation insert =
                (ModifyOperation)
                        planner.getParser().parse("INSERT INTO snk SELECT twice(x) FROM src WHERE x > 0").get(0);
        // The INSERT goes through rel translation and optimization, is wrapped in a Scala buffer
        // for the planner, and becomes an exec graph whose first root node is the sink.
        ExecNodeBase<?> sink =
                (ExecNodeBase<?>)
                        planner.translateToExecNodeGraph(
                                        JavaConverters.asScalaBuffer(
                                                List.of(planner.optimize(planner.translateToRel(insert)))),
                                        false)
                                .getRootNodes()
                                .get(0);
        ExecNodeBase<?> calc = (ExecNodeBase<?>) sink.getInputEdges().get(0).getSource();
        // Translating the node gives the transformation whose id keys the parallelism map below.
        Transformation<?> calcTransformation = calc.translateToPlan(planner);

        // Starting at the sink, the visitor reaches the calc node through its input edge and
        // matches it by transformation id.
        new ConfigureExecNodeParallelismVisitor(Map.of(calcTransformation.getId(), 3)).visit(sink);
        assertEquals(3, calc.getPersistedConfig().get(TABLE_EXEC_RESOURCE_DEFAULT_PARALLELISM));
        // The sink's transformation id is not in the map, so its persisted config still reports
        // -1.
        assertEquals(-1, sink.getPersistedConfig().get(TABLE_EXEC_RESOURCE_DEFAULT_PARALLELISM));

        StreamExecSideOutput side =
                new StreamExecSideOutput(
                        "late", tEnv.getConfig(), InputProperty.DEFAULT,
                        (RowType) calc.getOutputType(), "late rows");
        // Translation finds the input through this edge, so it must be set before translateToPlan.
        side.setInputEdges(List.of(ExecEdge.builder().source(calc).target(side).build()));
        SideOutputTransformation<?> sideOutput =
                (SideOutputTransformation<?>) side.translateToPlan(planner);
        assertEquals("late", sideOutput.getOutputTag().getId());
        // assertSame requires that translating calc a second time returns the transformation
        // already built above.
        assertSame(calcTransformation, sideOutput.getInputs().get(0));
    }
}
