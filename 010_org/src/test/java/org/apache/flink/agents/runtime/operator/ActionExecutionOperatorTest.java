/*
 * Runs an agent as a Flink job on a local environment with parallelism 2. The "ask" action emits
 * an echo output and a DecisionRequestEvent for the "judge" resource, and the "answer" action
 * turns the DecisionResponseEvent into a fraud output. Two integers are keyed by size and fed
 * through ActionExecutionOperator, and the collected strings are compared after sorting.
 */
package org.apache.flink.agents.runtime.operator;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.InputEvent;
import org.apache.flink.agents.api.OutputEvent;
import org.apache.flink.agents.api.agents.Agent;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.decision.BaseDecisionModelSetup;
import org.apache.flink.agents.api.decision.DecisionRequest;
import org.apache.flink.agents.api.decision.DecisionResult;
import org.apache.flink.agents.api.event.DecisionRequestEvent;
import org.apache.flink.agents.api.event.DecisionResponseEvent;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.agents.runtime.TestActions;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J9: an agent run as a local Flink job: an echo action and the built-in decision action. */
public class ActionExecutionOperatorTest {

    /** A decision model that finds amounts over 100 likely fraud. */
    public static class Judge extends BaseDecisionModelSetup {
        /**
         * The plan's descriptor names this class, so the runtime builds it from the descriptor and
         * the context.
         */
        public Judge(ResourceDescriptor descriptor, ResourceContext context) {
            super(descriptor, context);
        }

        @Override
        public DecisionResult decide(DecisionRequest request, Map<String, Object> params) {
            // Inputs come straight from fromData, so the amount is an Integer; any other type
            // would fail this cast.
            int amount = (Integer) request.getInputs().get("amount");
            // 40 gives 0.1 and 500 gives 0.9, both reported under the model "judge-1".
            return new DecisionResult(
                    Map.of("fraud", new DecisionResult.PredicateAnswer(amount > 100 ? 0.9 : 0.1)),
                    "judge-1",
                    null,
                    Map.of());
        }
    }

    public static void ask(Event event, RunnerContext ctx) {
        Object amount = ((InputEvent) event).getInput();
        ctx.sendEvent(new OutputEvent("echo:" + amount));
        // "judge" must match the resource name registered in the plan, or the decision action
        // can't find the model.
        ctx.sendEvent(
                new DecisionRequestEvent(
                        "judge",
                        new DecisionRequest("fraud?", Map.of("amount", amount)),
                        Map.of()));
    }

    public static void answer(Event event, RunnerContext ctx) {
        // Reads the answer under the same "fraud" key that Judge fills in.
        DecisionResult.PredicateAnswer fraud =
                (DecisionResult.PredicateAnswer)
                        ((DecisionResponseEvent) event).getResponse().getAnswers().get("fraud");
        ctx.sendEvent(new OutputEvent("fraud:" + fraud.getProbabilityTrue()));
    }

    private static Action action(String method, String eventType) throws Exception {
        // The action name and the method name are the same string here.
        return TestActions.action(ActionExecutionOperatorTest.class, method, method, eventType);
    }

    @Test
    void agentRunsAsAFlinkJob() throws Exception {
        AgentPlan plan =
                new AgentPlan(
                        new Agent()
                                .addAction(action("ask", InputEvent.EVENT_TYPE))
                                .addAction(action("answer", DecisionResponseEvent.EVENT_TYPE))
                                .addResource(
                                        "judge",
                                        ResourceType.DECISION_MODEL,
                                        new ResourceDescriptor(Judge.class.getName(), Map.of())));
        StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
        List<String> outputs = new ArrayList<>();
        // 40 is keyed "small" and 500 "big", so each record runs under its own key, possibly on
        // different subtasks.
        env.fromData(40, 500)
                .keyBy(amount -> amount > 100 ? "big" : "small")
                .transform(
                        "agent",
                        Types.STRING,
                        new ActionExecutionOperator<Integer, String>(plan, new Configuration()))
                .executeAndCollect()
                .forEachRemaining(outputs::add);
        // The order between the two keys isn't fixed, so the outputs are sorted. "echo:40" sorts
        // before "echo:500" because '4' < '5'.
        Collections.sort(outputs);
        assertEquals(List.of("echo:40", "echo:500", "fraud:0.1", "fraud:0.9"), outputs);
    }
}
