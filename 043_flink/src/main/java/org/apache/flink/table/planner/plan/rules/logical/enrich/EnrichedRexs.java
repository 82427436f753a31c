/*
 * Adds to a condition the predicates it implies that pass each given allowable test.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.flink.annotation.Internal;

@Internal
interface EnrichedRexs {

    RexNode enrich(RexBuilder rexBuilder, RexNode rex, AllowableRex... allowableRexs);
}
