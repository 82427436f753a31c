/*
 * Checks how provider JSON is bound into a DecisionResult through Jackson. One test reads a
 * document holding all four answer kinds plus model, usage and metadata, and checks the typed
 * values it yields. The other feeds invalid documents and expects the innermost cause to be an
 * IllegalArgumentException whose message names the offending field.
 */
package org.apache.flink.agents.api.decision;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J3: provider JSON read into a DecisionResult, and the values it rejects, by label. */
class DecisionResultTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static DecisionResult read(String json) throws Exception {
        // Lets the test JSON use single quotes: every ' becomes a double quote, so no value in
        // these strings may contain an apostrophe.
        return MAPPER.readValue(json.replace('\'', '"'), DecisionResult.class);
    }

    @Test
    void readsAllFourAnswerKindsWithUsage() throws Exception {
        DecisionResult result =
                read(
                        "{'answers':{"
                                + "'fraud':{'type':'predicate','probability_true':1},"
                                + "'route':{'type':'choice','choice':'manual','probabilities':"
                                + "{'manual':0.7,'auto':0.3},'provider_confidence':0.8},"
                                + "'risk':{'type':'score','score':2.5,'probabilities':{'1':0.2,'2':0.5,'2.0':0.6},"
                                + "'legend':{'1':'low','2':{'label':'high','codes':[7,8]}}},"
                                + "'reply':{'type':'refusal'}},"
                                + "'model':'m1','usage':{'input_tokens':10,'output_tokens':2.0},"
                                + "'metadata':{'trace':'t1'}}");

        // The expected order is the order in the document, so the answers map must keep insertion
        // order.
        assertEquals(List.of("fraud", "route", "risk", "reply"), List.copyOf(result.getAnswers().keySet()));
        // probability_true was the integer 1 in the JSON and must read back as the double 1.0.
        assertEquals(1.0, ((DecisionResult.PredicateAnswer) result.getAnswers().get("fraud")).getProbabilityTrue());
        DecisionResult.ChoiceAnswer route = (DecisionResult.ChoiceAnswer) result.getAnswers().get("route");
        assertEquals("manual", route.getChoice());
        assertEquals(Map.of("manual", 0.7, "auto", 0.3), route.getProbabilities());
        DecisionResult.ScoreAnswer risk = (DecisionResult.ScoreAnswer) result.getAnswers().get("risk");
        // Both keys land on one index, and the later value 0.6 replaces 0.5.
        assertEquals(Map.of(1, 0.2, 2, 0.6), risk.getProbabilities()); // "2.0" is index 2 again
        // A legend entry may be any JSON value; this object comes back as a map with its number
        // list intact.
        assertEquals(Map.of("label", "high", "codes", List.of(7, 8)), risk.getLegend().get(2));
        assertNull(((DecisionResult.RefusalAnswer) result.getAnswers().get("reply")).getReason());
        assertEquals("m1", result.getModel());
        // output_tokens was 2.0 in the JSON, and a whole-number double is accepted as the count 2.
        assertEquals(2L, result.getUsage().getOutputTokens());
        // total_tokens is absent, so it stays null rather than being summed from the other counts.
        assertNull(result.getUsage().getTotalTokens());
        assertEquals(Map.of("trace", "t1"), result.getMetadata());
    }

    @Test
    void badValuesAreRejectedNamingTheirLabel() {
        // Each invalid document maps to a word its error message must contain. Map.of takes at
        // most ten pairs, and all ten are used, so another case would need Map.ofEntries.
        Map<String, String> labelByJson =
                Map.of(
                        "{'answers':{'a':{'type':'predicate','probability_true':1.5}}}", "probability_true",
                        "{'answers':{'a':{'type':'predicate','probability_true':true}}}", "probability_true",
                        "{'answers':{'a':{'type':'choice','choice':1,'probabilities':{'x':1}}}}", "choice",
                        "{'answers':{'a':{'type':'choice','choice':'x','probabilities':{'x':'high'}}}}", "probability",
                        "{'answers':{'a':{'type':'score','score':1,'probabilities':{'1.5':1}}}}", "score index",
                        "{'answers':{'a':{'type':'score','score':-1,'probabilities':{'1':1}}}}", "score",
                        "{'answers':{'a':{'type':'refusal'}},'usage':{'total_tokens':1.5}}", "total_tokens",
                        "{'answers':{'a':{'type':'refusal'}},'usage':{'input_tokens':-1}}", "token count",
                        "{'answers':{'a':{'type':'refusal'}},'metadata':[1]}", "metadata",
                        "{'answers':{}}", "at least one answer");
        labelByJson.forEach(
                (json, label) -> {
                    Exception error = assertThrows(Exception.class, () -> read(json), json);
                    // Jackson wraps exceptions thrown during binding, so the loop walks down to
                    // the innermost cause before checking its type and message.
                    Throwable cause = error;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    assertTrue(cause instanceof IllegalArgumentException, json + ": " + cause);
                    assertTrue(cause.getMessage().contains(label), json + ": " + cause.getMessage());
                });

        // The constructor validates on its own, outside Jackson: a plain Object is not a JSON
        // value, and the message names the legend index.
        IllegalArgumentException legend =
                assertThrows(
                        IllegalArgumentException.class,
                        () -> new DecisionResult.ScoreAnswer(1, Map.of(2, 1.0), Map.of(2, new Object()), null));
        assertEquals("legend[2] must be a JSON value", legend.getMessage());
    }
}
