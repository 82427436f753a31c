/*
 * Compares the stock streaming plan with one in which an enrich stage holding the two enrichment
 * rules runs just before predicate pushdown. tableEnv builds either environment over the same two
 * datagen tables. physicalPlan cuts the physical section out of an explain, and rows folds a
 * changelog into its final rows. The first test expects a SEARCH filter over the implied values on
 * one input, only in the enriched plans, and the same final rows from both environments. The
 * second sets the disjunctive length to zero and expects the join-condition predicate not to be
 * derived.
 */
package org.apache.flink.table.planner.plan.rules.logical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.hep.HepMatchOrder;
import org.apache.calcite.tools.RuleSets;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.planner.calcite.CalciteConfigBuilder;
import org.apache.flink.table.planner.plan.optimize.program.FlinkChainedProgram;
import org.apache.flink.table.planner.plan.optimize.program.FlinkHepRuleSetProgramBuilder;
import org.apache.flink.table.planner.plan.optimize.program.FlinkStreamProgram;
import org.apache.flink.table.planner.plan.optimize.program.HEP_RULES_EXECUTION_TYPE;
import org.apache.flink.table.planner.plan.optimize.program.StreamOptimizeContext;
import org.apache.flink.table.planner.plan.rules.logical.enrich.EnrichedRels;
import org.apache.flink.types.Row;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.CloseableIterator;
import org.junit.jupiter.api.Test;

/** J1: the enrichment rules, added to the stream program as the README shows. */
class EnrichedJoinRulesTest {

    /** Filter over a left join: a.x IN (1, 3) is implied for a's side. */
    private static final String FILTER_OVER_JOIN =
            "SELECT a.k, a.x, b.y FROM a LEFT JOIN b ON a.k = b.k "
                    + "WHERE (a.x = 1 AND b.y = 1) OR (a.x = 3 AND b.y IS NULL)";

    /** Left join condition: b.y IN (1, 2) is implied for b's side (by the disjunctive algorithm). */
    private static final String JOIN_CONDITION =
            "SELECT a.k, a.x, b.y FROM a LEFT JOIN b ON a.k = b.k "
                    + "AND (a.x = 1 OR b.y = 1) AND (a.x = 3 OR b.y = 2)";

    static TableEnvironment tableEnv(boolean withRules) {
        TableEnvironment tEnv = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        // a holds ten rows with k and x both running 1..10, so row n is (n, n).
        tEnv.executeSql(
                "CREATE TABLE a (k INT, x INT) WITH ('connector'='datagen', 'number-of-rows'='10',"
                        + " 'fields.k.kind'='sequence', 'fields.k.start'='1', 'fields.k.end'='10',"
                        + " 'fields.x.kind'='sequence', 'fields.x.start'='1', 'fields.x.end'='10')");
        // b holds two rows, (1, 1) and (2, 2), so a's rows with k from 3 to 10 find no match in
        // the left join.
        tEnv.executeSql(
                "CREATE TABLE b (k INT, y INT) WITH ('connector'='datagen', 'number-of-rows'='2',"
                        + " 'fields.k.kind'='sequence', 'fields.k.start'='1', 'fields.k.end'='2',"
                        + " 'fields.y.kind'='sequence', 'fields.y.start'='1', 'fields.y.end'='2')");
        if (withRules) {
            FlinkChainedProgram<StreamOptimizeContext> program =
                    FlinkStreamProgram.buildProgram(tEnv.getConfig());
            // The stage sits before PREDICATE_PUSHDOWN, so that stage then pushes the predicates
            // the rules add; the rules fire in sequence, bottom-up, with at most 10 matches.
            program.addBefore(
                    FlinkStreamProgram.PREDICATE_PUSHDOWN(),
                    "enrich",
                    FlinkHepRuleSetProgramBuilder.<StreamOptimizeContext>newBuilder()
                            .setHepRulesExecutionType(HEP_RULES_EXECUTION_TYPE.RULE_SEQUENCE())
                            .setHepMatchOrder(HepMatchOrder.BOTTOM_UP)
                            .setMatchLimit(10)
                            .add(
                                    RuleSets.ofList(
                                            EnrichedFilterIntoJoinRule.INSTANCE,
                                            EnrichedJoinConditionPushRule.INSTANCE))
                            .build());
            // The replaced program applies to every later explain or query on this environment.
            tEnv.getConfig()
                    .setPlannerConfig(new CalciteConfigBuilder().replaceStreamProgram(program).build());
        }
        return tEnv;
    }

    static String physicalPlan(TableEnvironment tEnv, String query) {
        String explain = tEnv.explainSql(query);
        // Both headers must be present; if the physical one were missing, indexOf would give -1
        // and substring would throw.
        return explain.substring(
                explain.indexOf("== Optimized Physical Plan =="),
                explain.indexOf("== Optimized Execution Plan =="));
    }

    /** The final rows: each retraction removes the row it retracts. */
    static List<String> rows(TableEnvironment tEnv, String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (CloseableIterator<Row> it = tEnv.executeSql(query).collect()) {
            while (it.hasNext()) {
                Row row = it.next();
                RowKind kind = row.getKind();
                // Resetting the kind makes a retraction print like the row it cancels, so a -D of
                // [3, 3, null] prints as +I[3, 3, null] and removes that entry.
                row.setKind(RowKind.INSERT);
                if (kind == RowKind.INSERT || kind == RowKind.UPDATE_AFTER) {
                    rows.add(row.toString());
                } else {
                    // List.remove drops only the first equal entry, so duplicates cancel one for
                    // one; a string that is not present is ignored.
                    rows.remove(row.toString());
                }
            }
        }
        // Sorting by string makes the result independent of arrival order.
        rows.sort(null);
        return rows;
    }

    @Test
    void impliedPredicatesArePushedToTheInputsAndRowsStayTheSame() throws Exception {
        TableEnvironment plain = tableEnv(false);
        TableEnvironment enriched = tableEnv(true);

        assertFalse(physicalPlan(plain, FILTER_OVER_JOIN).contains("SEARCH(x"));
        // Sarg[1, 3] is the set of x values implied for a's side, applied before the join.
        assertTrue(
                physicalPlan(enriched, FILTER_OVER_JOIN)
                        .contains("Calc(select=[k, x], where=[SEARCH(x, Sarg[1, 3])])"));
        assertFalse(physicalPlan(plain, JOIN_CONDITION).contains("SEARCH(y"));
        assertTrue(
                physicalPlan(enriched, JOIN_CONDITION)
                        .contains("Calc(select=[k, y], where=[SEARCH(y, Sarg[1, 2])])"));

        // Joining on k pairs a's rows 1 and 2 with b. (1, 1, 1) passes the first disjunct and (3,
        // 3, null) the second, while (2, 2, 2) and rows 4 to 10 pass neither.
        List<String> expected = List.of("+I[1, 1, 1]", "+I[3, 3, null]");
        assertEquals(expected, rows(plain, FILTER_OVER_JOIN));
        // Equal rows from both environments show that the added filters change only the plan.
        assertEquals(expected, rows(enriched, FILTER_OVER_JOIN));
    }

    @Test
    void disjunctiveLengthZeroTakesTheStraightAlgorithm() {
        TableEnvironment tEnv = tableEnv(true);
        // A length of 0 makes the rules handle the join condition conjunct by conjunct.
        tEnv.getConfig().set(EnrichedRels.TABLE_OPTIMIZER_PPD_DISJUNCTIVE_WHERE_CLAUSE_LENGTH, 0);
        // Conjunct by conjunct, (a.x = 1 OR b.y = 1) implies nothing about b alone.
        assertFalse(physicalPlan(tEnv, JOIN_CONDITION).contains("SEARCH(y"));
    }
}
