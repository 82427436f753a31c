package org.apache.flink.table.planner.plan.rules.physical.stream;

import org.apache.calcite.rel.rules.CalcRemoveRule;
import org.apache.flink.table.planner.plan.nodes.physical.stream.StreamPhysicalCalc;

/**
 * Removes a StreamPhysicalCalc whose program is trivial, meaning it returns its input exactly, by
 * putting its input in its place.
 */
public class StreamExecCalcRemoveRule {
    public static final CalcRemoveRule INSTANCE =
            CalcRemoveRule.Config.DEFAULT
                    .withOperandSupplier(
                            b ->
                                    b.operand(StreamPhysicalCalc.class)
                                            .predicate(calc -> calc.getProgram().isTrivial())
                                            .anyInputs())
                    .as(CalcRemoveRule.Config.class)
                    .toRule();
}
