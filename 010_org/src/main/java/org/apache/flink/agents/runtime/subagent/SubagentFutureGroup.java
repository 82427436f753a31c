/*
 * Awaits several sub-agent futures as one. A first pass calls prepare on each phased future that
 * is not yet done, and a second pass awaits each future in constructor order, so the results list
 * lines up with the arguments.
 */
package org.apache.flink.agents.runtime.subagent;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.agents.api.subagent.SubagentFuture;
import org.apache.flink.agents.api.subagent.SubagentFutures;
import org.apache.flink.agents.api.subagent.SubagentResult;

/** Calls awaited together: all are prepared first, so their children run side by side. */
final class SubagentFutureGroup implements SubagentFutures {
    private final List<SubagentFuture> futures = new ArrayList<>();

    SubagentFutureGroup(SubagentFuture first, SubagentFuture... others) {
        futures.add(first);
        futures.addAll(List.of(others));
    }

    @Override
    public List<SubagentResult> await() throws Exception {
        for (SubagentFuture future : futures) {
            // A future that is already done is not prepared again, and a future that is not a
            // PhasedSubagentFuture gets no prepare step at all.
            if (future instanceof PhasedSubagentFuture && !future.isDone()) {
                ((PhasedSubagentFuture) future).prepare();
            }
        }
        List<SubagentResult> results = new ArrayList<>();
        // If one await throws, the futures after it are not awaited and the exception propagates
        // to the caller.
        for (SubagentFuture future : futures) {
            results.add(future.await());
        }
        return results;
    }
}
