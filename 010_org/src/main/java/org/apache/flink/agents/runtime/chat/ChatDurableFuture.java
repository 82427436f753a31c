/*
 * Wraps one chat request as a durable future: the first await runs it through the built-in chat
 * subgraph, blocks until that finishes, and keeps the response so later awaits return it without
 * running again.
 */
package org.apache.flink.agents.runtime.chat;

import org.apache.flink.agents.api.chat.messages.ChatResult;
import org.apache.flink.agents.api.context.DurableFuture;
import org.apache.flink.agents.api.event.ChatRequestEvent;
import org.apache.flink.agents.api.event.ChatResponseEvent;
import org.apache.flink.agents.runtime.context.JavaRunnerContextImpl;
import org.apache.flink.agents.runtime.subgraph.SubgraphExecution;

public final class ChatDurableFuture implements DurableFuture<ChatResult> {
    private final JavaRunnerContextImpl context;
    private final ChatRequestEvent request;
    /**
     * Null until the first await completes; construction and await both check the mailbox thread,
     * so this field is only read and written there.
     */
    private ChatResponseEvent response;

    public ChatDurableFuture(JavaRunnerContextImpl context, ChatRequestEvent request) {
        context.checkMailboxThread();
        this.context = context;
        this.request = request;
    }

    @Override
    public ChatResult await() throws Exception {
        context.checkMailboxThread();
        if (response == null) {
            SubgraphExecution.requireReleasableOperator(context);
            String id =
                    SubgraphExecution.prepare(
                            context, ChatSubgraphDefinition.invocationFor(context), request);
            SubgraphExecution.await(context, id);
            response = SubgraphExecution.finish(context, id);
        }
        return response.getResponse();
    }
}
