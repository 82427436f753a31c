package org.apache.flink.table.planner.plan.rules.logical.enrich;

import java.util.function.Predicate;

import org.apache.calcite.rex.RexNode;
import org.apache.flink.annotation.Internal;

/** Tests whether a Rex references only allowed attributes. */
@Internal
interface AllowableRex extends Predicate<RexNode> {}
