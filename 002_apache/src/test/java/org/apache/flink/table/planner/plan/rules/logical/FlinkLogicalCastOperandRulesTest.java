/*
 * Checks the cast-operand rules by putting them in a stage that runs first in the stream program.
 * tableEnv builds an environment over tables t and u, with or without that stage. The test expects
 * the mixed STRING and INT comparison to fail validation without the stage. With it, the explained
 * filter, join and select plans must show the casts named in each assertion, and there must be no
 * cast when both sides already match. Finally it runs the filter query and checks its rows.
 */
package org.apache.flink.table.planner.plan.rules.logical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.hep.HepMatchOrder;
import org.apache.calcite.tools.RuleSets;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.planner.calcite.CalciteConfigBuilder;
import org.apache.flink.table.planner.plan.optimize.program.FlinkChainedProgram;
import org.apache.flink.table.planner.plan.optimize.program.FlinkHepRuleSetProgramBuilder;
import org.apache.flink.table.planner.plan.optimize.program.FlinkStreamProgram;
import org.apache.flink.table.planner.plan.optimize.program.HEP_RULES_EXECUTION_TYPE;
import org.apache.flink.table.planner.plan.optimize.program.StreamOptimizeContext;
import org.junit.jupiter.api.Test;

/** J2: the cast-operand rules, run first in the stream program as the README shows. */
class FlinkLogicalCastOperandRulesTest {

    static TableEnvironment tableEnv(boolean withRules) {
        TableEnvironment tEnv = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        // Five rows, with s and i both sequences 1..5; the other columns are random.
        tEnv.executeSql(
                "CREATE TABLE t (s STRING, c CHAR(3), i INT, f FLOAT, d DOUBLE, b BOOLEAN) WITH ("
                        + "'connector'='datagen', 'number-of-rows'='5', 'fields.s.kind'='sequence',"
                        + " 'fields.s.start'='1', 'fields.s.end'='5', 'fields.i.kind'='sequence',"
                        + " 'fields.i.start'='1', 'fields.i.end'='5')");
        // u is unbounded, but it is only explained, never run.
        tEnv.executeSql("CREATE TABLE u (s STRING, j INT) WITH ('connector'='datagen')");
        if (withRules) {
            FlinkChainedProgram<StreamOptimizeContext> program =
                    FlinkStreamProgram.buildProgram(tEnv.getConfig());
            // addFirst puts the stage ahead of every other stage; the three rules are applied
            // together as one collection, bottom-up.
            program.addFirst(
                    "cast-operands",
                    FlinkHepRuleSetProgramBuilder.<StreamOptimizeContext>newBuilder()
                            .setHepRulesExecutionType(HEP_RULES_EXECUTION_TYPE.RULE_COLLECTION())
                            .setHepMatchOrder(HepMatchOrder.BOTTOM_UP)
                            .add(
                                    RuleSets.ofList(
                                            FlinkLogicalCastOperandFilterRule.INSTANCE,
                                            FlinkLogicalCastOperandJoinConditionRule.INSTANCE,
                                            FlinkLogicalCastOperandSelectRule.INSTANCE))
                            .build());
            tEnv.getConfig()
                    .setPlannerConfig(new CalciteConfigBuilder().replaceStreamProgram(program).build());
        }
        return tEnv;
    }

    @Test
    void mixedComparisonsGetACastOnTheirFirstKind() throws Exception {
        String query = "SELECT s, i FROM t WHERE s = i AND s < 3";
        assertThrows(ValidationException.class, () -> tableEnv(false).explainSql(query));

        TableEnvironment tEnv = tableEnv(true);
        assertTrue(tEnv.explainSql(query).contains("=(CAST(s AS INTEGER), i)"));
        // In the join, u's STRING column s is cast to INTEGER and projected as s0, so the join
        // compares two INT columns.
        assertTrue(
                tEnv.explainSql("SELECT * FROM t JOIN u ON t.i = u.s")
                        .contains("CAST(s AS INTEGER) AS s0"));
        assertTrue(tEnv.explainSql("SELECT c = i FROM t").contains("=(CAST(c AS INTEGER), i)"));
        assertTrue(tEnv.explainSql("SELECT s = b FROM t").contains("=(CAST(s AS BOOLEAN), b)"));
        // FLOAT against DOUBLE: the FLOAT side is widened.
        assertTrue(tEnv.explainSql("SELECT * FROM t WHERE f > d").contains(">(CAST(f AS DOUBLE), d)"));
        // INT against an INT literal needs no cast, so the rules leave the comparison alone.
        assertFalse(tEnv.explainSql("SELECT * FROM t WHERE i > 2").contains("CAST"));

        // s and i both run 1..5.
        List<String> rows = new ArrayList<>();
        tEnv.executeSql(query).collect().forEachRemaining(row -> rows.add(row.toString()));
        rows.sort(null);
        // s = i holds where the two sequences agree, and s < 3, compared as INTEGER, keeps only 1
        // and 2.
        assertEquals(List.of("+I[1, 1]", "+I[2, 2]"), rows);
    }
}
