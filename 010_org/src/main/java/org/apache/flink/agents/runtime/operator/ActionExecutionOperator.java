package org.apache.flink.agents.runtime.operator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.runtime.context.JavaRunnerContextImpl;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.operators.AbstractStreamOperator;
import org.apache.flink.streaming.api.operators.OneInputStreamOperator;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;

/**
 * Runs an agent plan in a Flink job: each record is the input of one run on the task's mailbox
 * thread, keyed by the stream's key where it is keyed; the outputs of the run's output events go
 * downstream. {@code stream.transform("agent", outputType, new ActionExecutionOperator<>(plan,
 * config))}. The plan travels in its JSON form.
 */
public class ActionExecutionOperator<IN, OUT> extends AbstractStreamOperator<OUT>
        implements OneInputStreamOperator<IN, OUT> {
    private static final long serialVersionUID = 1L;
    private static final ObjectMapper MAPPER =
            new ObjectMapper().registerModule(new JavaTimeModule());

    private final String planJson;
    private final Configuration config;
    private transient JavaRunnerContextImpl context;

    public ActionExecutionOperator(AgentPlan plan, Configuration config) throws Exception {
        this.planJson = MAPPER.writeValueAsString(plan);
        this.config = config;
    }

    @Override
    public void open() throws Exception {
        super.open();
        context =
                new JavaRunnerContextImpl(
                        MAPPER.readValue(planJson, AgentPlan.class), config, getMetricGroup());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void processElement(StreamRecord<IN> element) throws Exception {
        Object key = getKeyedStateBackend() == null ? null : getCurrentKey();
        for (Object result : context.processInput(key, element.getValue())) {
            output.collect(element.replace((OUT) result));
        }
    }

    @Override
    public void close() throws Exception {
        if (context != null) {
            context.close();
        }
        super.close();
    }
}
