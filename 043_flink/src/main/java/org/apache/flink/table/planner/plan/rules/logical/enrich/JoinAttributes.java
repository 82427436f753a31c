/*
 * Splits a join's output fields into left and right index ranges and builds tests that accept an
 * expression only when every field it references lies in one range.
 */
package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.flink.annotation.Internal;

@Internal
final class JoinAttributes {

    private final ImmutableBitSet leftAttrs;
    private final ImmutableBitSet rightAttrs;

    JoinAttributes(Join join) {
        // The join row holds system fields first, then the left input's fields, then the right's.
        // Example: 1 system field, a left input of 3 and 6 fields in total give left {1,2,3} and
        // right {4,5}.
        int sysFieldCount = join.getSystemFieldList().size();
        int totalCount = join.getRowType().getFieldCount();
        int leftCount = join.getInput(0).getRowType().getFieldCount();
        leftAttrs = ImmutableBitSet.range(sysFieldCount, sysFieldCount + leftCount);
        rightAttrs = ImmutableBitSet.range(sysFieldCount + leftCount, totalCount);
    }

    AllowableRex allowableRexOnLeft() {
        return allowableRex(leftAttrs);
    }

    AllowableRex allowableRexOnRight() {
        return allowableRex(rightAttrs);
    }

    private AllowableRex allowableRex(ImmutableBitSet allowableAttrs) {
        // An expression with no input references, such as a TRUE literal, yields an empty set and
        // passes both tests.
        return rex -> allowableAttrs.contains(RelOptUtil.InputFinder.analyze(rex).build());
    }

    @Override
    public String toString() {
        return "JoinAttributes{" +
                "leftAttrs=" + leftAttrs +
                ", rightAttrs=" + rightAttrs +
                '}';
    }
}
