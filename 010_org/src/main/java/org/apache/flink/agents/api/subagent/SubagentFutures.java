package org.apache.flink.agents.api.subagent;

import java.util.List;

/** Sub-agent calls awaited together. */
public interface SubagentFutures {
    /** The results in the order of the calls. */
    List<SubagentResult> await() throws Exception;
}
