package org.apache.flink.table.planner.plan.rules.logical.cast;

import java.util.ArrayList;
import java.util.List;

/** A set of rules that need automatic casting to avoid errors during execution. */
public class CastOperandHandlerList {

    /**
     * Order is priority: CastOperandService applies only the first handler whose check matches
     * either operand order.
     */
    public static final List<CastOperandHandler> HANDLERS = new ArrayList<>();

    static {
        HANDLERS.add(CharacterToNumericCastOperandHandler.HANDLER);
        HANDLERS.add(CharacterToBooleanCastOperandHandler.HANDLER);
        HANDLERS.add(FloatToDoubleCastOperandHandler.HANDLER);
    }
}
