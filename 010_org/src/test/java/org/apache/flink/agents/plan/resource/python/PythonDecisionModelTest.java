/*
 * Exercises PythonDecisionModelSetup and PythonDecisionModelConnection against a
 * PythonResourceAdapter that records every call and answers call_decision_model through a
 * replaceable function. decide hands the adapter the request as JSON, the model name and the
 * params, then turns the returned status/result map into a DecisionResult or an exception. The
 * tests share one adapter per test, swap its decisionModel between calls and check the recorded
 * calls list. They cover a good answer, the CANCELLED and INTERRUPTED statuses, bad outcomes and
 * inputs rejected before Python is reached, and a close that happens once and blocks later use.
 */
package org.apache.flink.agents.plan.resource.python;

import org.apache.flink.agents.api.decision.DecisionRequest;
import org.apache.flink.agents.api.decision.DecisionResult;
import org.apache.flink.agents.api.resource.ResourceDescriptor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import pemja.core.object.PyObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J2: Python decision models through their Java adapters. CPython with pemja can't be had here:
 * the adapter is a double playing python_java_utils.call_decision_model.
 */
class PythonDecisionModelTest {

    /**
     * Parses the request JSON that approveSmallAmounts receives as args[1].
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Descriptor naming the setup class with no arguments, shared by every setup and connection
     * built here.
     */
    private static final ResourceDescriptor DESCRIPTOR =
            new ResourceDescriptor(PythonDecisionModelSetup.class.getName(), Map.of());
    /**
     * Amount 42 is under the 100 threshold in approveSmallAmounts, so a successful decide yields
     * probability 0.9.
     */
    private static final DecisionRequest REQUEST =
            new DecisionRequest("approve?", Map.of("amount", 42));

    /** A Python object handle whose close is counted instead of releasing a native reference. */
    static final class PythonObject extends PyObject {
        /**
         * Number of close calls; the close test expects 1 after two setup.close calls.
         */
        int closed;

        PythonObject() {
            super(0, 0);
        }

        @Override
        public void close() {
            // super.close is never called, so counting is all that happens.
            closed++;
        }
    }

    /** Records the calls into Python; call_decision_model answers through the given function. */
    static final class PythonDouble implements PythonResourceAdapter {
        /**
         * Entries in call order: callMethod adds only the method name, while invoke adds the name
         * and then its params argument. The tests compare the whole list, so any extra call breaks
         * them.
         */
        final List<Object> calls = new ArrayList<>();
        /**
         * Tests replace this between decide calls to feed the setup other outcomes.
         */
        Function<Object[], Object> decisionModel = PythonDouble::approveSmallAmounts;

        @Override
        public Object callMethod(Object pythonObject, String methodName, Map<String, Object> kwargs) {
            // The close test expects exactly List.of("close"), a single entry, so that release
            // goes through here and not through invoke.
            calls.add(methodName);
            return null;
        }

        @Override
        public Object invoke(String name, Object... args) {
            calls.add(name);
            // args[3] is the params map, recorded so the first test can check that it arrives
            // unchanged, for example {temperature=0}.
            calls.add(args[3]);
            // Whatever the function returns is the raw outcome that the setup must validate.
            return decisionModel.apply(args);
        }

        /** args: resource, request JSON, model name or null, request params. */
        static Object approveSmallAmounts(Object[] args) {
            try {
                JsonNode request = MAPPER.readTree((String) args[1]);
                // path() yields a missing node instead of null, and asInt turns that into 0, so a
                // request without an amount is approved. For example, 42 gives 0.9 and 500 gives
                // 0.1.
                double yes = request.path("inputs").path("amount").asInt() < 100 ? 0.9 : 0.1;
                // A null model name is reported as "default", which the setup test asserts; the
                // connection test passes "m2" instead.
                String model = args[2] == null ? "default" : (String) args[2];
                // This is the well-formed outcome shape; the malformed test breaks it one part at
                // a time.
                return Map.of(
                        "status", "SUCCESS",
                        "result",
                        "{\"answers\":{\"approve\":{\"type\":\"predicate\",\"probability_true\":"
                                + yes + "}},\"model\":\"" + model + "\"}");
            } catch (Exception e) {
                // Turns a JSON parse failure inside the function into an unchecked exception,
                // since apply can't throw checked ones.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void setupAndConnectionDecideThroughPython() throws Exception {
        PythonDouble python = new PythonDouble();
        PythonDecisionModelSetup setup =
                new PythonDecisionModelSetup(python, new PythonObject(), DESCRIPTOR, null);
        // The setup takes no model name, so args[2] is null and the result model becomes
        // "default".
        DecisionResult result = setup.decide(REQUEST, Map.of("temperature", 0));
        assertEquals(
                0.9,
                ((DecisionResult.PredicateAnswer) result.getAnswers().get("approve"))
                        .getProbabilityTrue());
        assertEquals("default", result.getModel());
        // Exactly one invoke and no callMethod: the setup makes a single call into Python per
        // decision.
        assertEquals(
                List.of("python_java_utils.call_decision_model", Map.of("temperature", 0)),
                python.calls);

        PythonDecisionModelConnection connection =
                new PythonDecisionModelConnection(python, new PythonObject(), DESCRIPTOR, null);
        // The connection forwards its model argument, and the answer echoes it back.
        assertEquals("m2", connection.decide(REQUEST, "m2", Map.of()).getModel());
        // For the connection a null model name fails with NullPointerException, unlike the setup.
        assertThrows(NullPointerException.class, () -> connection.decide(REQUEST, null, Map.of()));
    }

    @Test
    void cancelledAndInterruptedOutcomesThrowCancellation() {
        PythonDouble python = new PythonDouble();
        PythonDecisionModelSetup setup =
                new PythonDecisionModelSetup(python, new PythonObject(), DESCRIPTOR, null);
        // CANCELLED becomes a CancellationException with no cause, so the message from Python
        // isn't wrapped as one.
        python.decisionModel = args -> Map.of("status", "CANCELLED", "message", "stopped");
        CancellationException cancelled =
                assertThrows(CancellationException.class, () -> setup.decide(REQUEST, Map.of()));
        assertNull(cancelled.getCause());

        // INTERRUPTED also becomes a CancellationException, but this time its cause is an
        // InterruptedException.
        python.decisionModel = args -> Map.of("status", "INTERRUPTED", "message", "interrupted");
        CancellationException interrupted =
                assertThrows(CancellationException.class, () -> setup.decide(REQUEST, Map.of()));
        assertInstanceOf(InterruptedException.class, interrupted.getCause());
    }

    @Test
    void malformedOutcomesAndRequestsAreRejected() {
        PythonDouble python = new PythonDouble();
        PythonDecisionModelSetup setup =
                new PythonDecisionModelSetup(python, new PythonObject(), DESCRIPTOR, null);
        // In order: not a map, an unknown status, an unexpected extra key, a result that is not a
        // string, and a result JSON with empty answers and no model. Each must fail with
        // IllegalStateException.
        for (Object outcome :
                List.of(
                        "SUCCESS",
                        Map.of("status", "DONE", "result", "{}"),
                        Map.of("status", "SUCCESS", "result", "{}", "extra", 1),
                        Map.of("status", "SUCCESS", "result", 7),
                        Map.of("status", "SUCCESS", "result", "{\"answers\":{}}"))) {
            python.decisionModel = args -> outcome;
            assertThrows(
                    IllegalStateException.class,
                    () -> setup.decide(REQUEST, Map.of()),
                    String.valueOf(outcome));
        }

        // Cleared so the final check sees only the calls made by the two bad requests.
        python.calls.clear();
        // A bare Object has no JSON form, so the request inputs can't be serialized.
        DecisionRequest notJson = new DecisionRequest("x", Map.of("lock", new Object()));
        assertThrows(IllegalArgumentException.class, () -> setup.decide(notJson, Map.of()));
        // Unserializable params are rejected the same way as unserializable inputs.
        assertThrows(
                IllegalArgumentException.class,
                () -> setup.decide(REQUEST, Map.of("when", new Object())));
        // Both rejections happen before invoke, so Python is never reached.
        assertTrue(python.calls.isEmpty());
    }

    @Test
    void closeReleasesPythonOnceAndEndsUse() throws Exception {
        PythonDouble python = new PythonDouble();
        PythonObject resource = new PythonObject();
        PythonDecisionModelSetup setup =
                new PythonDecisionModelSetup(python, resource, DESCRIPTOR, null);
        setup.close();
        // The second close has no effect; the assertions below show one release only.
        setup.close();
        assertEquals(List.of("close"), python.calls);
        assertEquals(1, resource.closed);
        // Use after close fails early with IllegalStateException, as the next line confirms by
        // finding no invoke call.
        assertThrows(IllegalStateException.class, () -> setup.decide(REQUEST, Map.of()));
        assertFalse(python.calls.contains("python_java_utils.call_decision_model"));
    }
}
