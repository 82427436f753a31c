/*
 * Tells whether an expression tree, or an array of aggregate calls, uses an operator whose class
 * is one of a fixed set. visitCall checks every operand recursively and combines the results with
 * a check of the call's own operator. visitAggCall applies the same class test to each
 * aggregation. The visitor keeps no state, so the single INSTANCE can be shared.
 */
package org.apache.flink.table.planner.plan.nodes.exec.visitor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.flink.table.planner.functions.bridging.BridgingSqlAggFunction;
import org.apache.flink.table.planner.functions.bridging.BridgingSqlFunction;
import org.apache.flink.table.planner.functions.bridging.BridgingSqlProcedure;
import org.apache.flink.table.planner.functions.utils.AggSqlFunction;
import org.apache.flink.table.planner.functions.utils.ScalarSqlFunction;
import org.apache.flink.table.planner.functions.utils.TableSqlFunction;

/**
 * Visitor that can check a RexNode if contains UDF.
 */
public class UDFVisitor extends RexVisitorImpl<Boolean> {
    public static final UDFVisitor INSTANCE = new UDFVisitor();

    /**
     * Matched with getClass() and List.contains, so only these exact classes count; a subclass of
     * one of them does not match.
     */
    private static final List<Class<?>> UDF_CLASSES =
            Arrays.asList(
                    AggSqlFunction.class,
                    BridgingSqlFunction.class,
                    BridgingSqlAggFunction.class,
                    BridgingSqlProcedure.class,
                    BridgingSqlFunction.WithTableFunction.class,
                    ScalarSqlFunction.class,
                    TableSqlFunction.class);

    protected UDFVisitor() {
        // Deep mode is passed to RexVisitorImpl. Non-call leaves such as input refs and literals
        // fall through to its defaults, which return null.
        super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {
        // A UDF in any operand counts; operands that give null (no call) count as false.
        boolean deepRexNode = false;
        for (RexNode operand : call.getOperands()) {
            // Every operand is visited without short-circuiting, and a null result counts as
            // false. For f(g(x), 1), a listed class on g makes the whole call true.
            deepRexNode |= Boolean.TRUE.equals(operand.accept(this));
        }
        boolean localRexNode =
                call.getOperator() != null && UDF_CLASSES.contains(call.getOperator().getClass());

        return deepRexNode || localRexNode;
    }

    public boolean visitAggCall(AggregateCall[] aggCalls) {
        // A null or empty array reports no match.
        if (aggCalls == null || aggCalls.length == 0) {
            return false;
        }
        // Null elements are skipped; the result is true as soon as one aggregation's exact class
        // is listed.
        return Arrays.stream(aggCalls)
                .filter(Objects::nonNull)
                .anyMatch(aggCall -> UDF_CLASSES.contains(aggCall.getAggregation().getClass()));
    }
}
