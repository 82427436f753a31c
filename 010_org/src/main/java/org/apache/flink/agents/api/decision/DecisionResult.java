/*
 * Holds the named answers a decision provider returned, plus an optional model name, optional
 * token usage and free-form metadata. Jackson builds every type here through private @JsonCreator
 * factories. Each factory passes loosely typed JSON values through DecisionJson helpers and then
 * calls the public constructor, so JSON input and direct construction share the same checks.
 * Answer is a polymorphic base resolved by its "type" property into predicate, choice, score or
 * refusal variants. Constructors copy incoming maps into insertion-ordered LinkedHashMaps wrapped
 * as unmodifiable, so later changes to a caller's map do not reach the result.
 */
package org.apache.flink.agents.api.decision;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/** Provider-populated answers and diagnostics from one decision request. */
public final class DecisionResult implements Serializable {
    /**
     * Shared mapper that converts parsed JsonNode trees (metadata and score legend values) into
     * plain Java maps and objects; being static, it is not part of the serialized state.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Answer name to answer, in the caller's iteration order; never empty and never holding a null
     * name or answer.
     */
    private final Map<String, Answer> answers;
    @Nullable private final String model;
    @Nullable private final TokenUsage usage;
    /**
     * Unmodifiable top-level copy of the caller's metadata; nested values are shared, not copied.
     */
    private final Map<String, Object> metadata;

    /** Creates an immutable result with copied diagnostics. */
    public DecisionResult(
            Map<String, Answer> answers,
            @Nullable String model,
            @Nullable TokenUsage usage,
            Map<String, Object> metadata) {
        Objects.requireNonNull(answers, "answers");
        if (answers.isEmpty()) {
            throw new IllegalArgumentException("result requires at least one answer");
        }
        // Copying into a new LinkedHashMap keeps the caller's order while checking each entry, so
        // a map like {"a": x, null: y} fails with NullPointerException "answer name" before any
        // field is assigned.
        Map<String, Answer> validated = new LinkedHashMap<>();
        answers.forEach(
                (name, answer) ->
                        validated.put(
                                Objects.requireNonNull(name, "answer name"),
                                Objects.requireNonNull(answer, "answer")));
        this.answers = Collections.unmodifiableMap(validated);
        this.model = model;
        this.usage = usage;
        // Metadata must be non-null here; only the JSON path turns an absent value into an empty
        // map.
        this.metadata =
                Collections.unmodifiableMap(
                        new LinkedHashMap<>(Objects.requireNonNull(metadata, "metadata")));
    }

    /**
     * The "answers" property is required, while "model" is taken as a raw Object and checked by
     * DecisionJson.optionalString instead of being bound as a String. Metadata is read as a
     * JsonNode so its shape can be checked before conversion.
     */
    @JsonCreator
    private static DecisionResult fromJson(
            @JsonProperty(value = "answers", required = true) Map<String, Answer> answers,
            @JsonProperty("model") @Nullable Object model,
            @JsonProperty("usage") @Nullable TokenUsage usage,
            @JsonProperty("metadata") @Nullable JsonNode metadata) {
        // A non-object value such as "metadata": [1, 2] is rejected here, because converting it to
        // a Map would not represent it.
        if (metadata != null && !metadata.isObject()) {
            throw new IllegalArgumentException("metadata must be an object");
        }
        return new DecisionResult(
                answers,
                DecisionJson.optionalString(model, "model"),
                usage,
                metadata == null
                        ? Map.of()
                        : MAPPER.convertValue(metadata, new TypeReference<Map<String, Object>>() {}));
    }

    public Map<String, Answer> getAnswers() {
        return answers;
    }

    @Nullable
    public String getModel() {
        return model;
    }

    @Nullable
    public TokenUsage getUsage() {
        return usage;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    /** One named decision answer. */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            property = "type")
    @JsonSubTypes({
        // The "type" value picks the subclass whose @JsonCreator runs; for example
        // {"type":"score", ...} goes to ScoreAnswer.fromJson. By default Jackson fails on an
        // unregistered type id.
        @JsonSubTypes.Type(value = PredicateAnswer.class, name = "predicate"),
        @JsonSubTypes.Type(value = ChoiceAnswer.class, name = "choice"),
        @JsonSubTypes.Type(value = ScoreAnswer.class, name = "score"),
        @JsonSubTypes.Type(value = RefusalAnswer.class, name = "refusal")
    })
    public abstract static class Answer implements Serializable {}

    /** Probability that a predicate answer is true. */
    public static final class PredicateAnswer extends Answer {
        private final double probabilityTrue;

        public PredicateAnswer(double probabilityTrue) {
            // The range check runs in the constructor, so both direct construction and fromJson
            // enforce it.
            DecisionJson.requireProbability(probabilityTrue, "probability_true");
            this.probabilityTrue = probabilityTrue;
        }

        /**
         * The raw JSON value is turned into a double by DecisionJson.number, and the constructor
         * then checks its range.
         */
        @JsonCreator
        private static PredicateAnswer fromJson(
                @JsonProperty(value = "probability_true", required = true)
                        Object probabilityTrue) {
            return new PredicateAnswer(
                    DecisionJson.number(probabilityTrue, "probability_true"));
        }

        @JsonProperty("probability_true")
        public double getProbabilityTrue() {
            return probabilityTrue;
        }
    }

    /** Probability distribution over the selected decision alternatives. */
    public static final class ChoiceAnswer extends Answer {
        private final String choice;
        private final Map<String, Double> probabilities;
        @Nullable private final Double providerConfidence;

        public ChoiceAnswer(
                String choice,
                Map<String, Double> probabilities,
                @Nullable Double providerConfidence) {
            this.choice = Objects.requireNonNull(choice, "choice");
            Objects.requireNonNull(probabilities, "probabilities");
            if (probabilities.isEmpty()) {
                throw new IllegalArgumentException("choice answer requires probabilities");
            }
            // Iterating as Map.Entry<?, ?> lets the helpers check every key and value even if the
            // map's generic types were bypassed. Each probability is checked on its own; nothing
            // ties the values to each other or to the chosen choice.
            Map<String, Double> distribution = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : probabilities.entrySet()) {
                String value = DecisionJson.string(entry.getKey(), "choice value");
                double probability =
                        DecisionJson.number(entry.getValue(), "probability");
                DecisionJson.requireProbability(probability, "probability");
                distribution.put(value, probability);
            }
            this.probabilities = Collections.unmodifiableMap(distribution);
            // Confidence is optional; null is stored as is and only a present value is
            // range-checked.
            if (providerConfidence != null) {
                DecisionJson.requireProbability(providerConfidence, "provider_confidence");
            }
            this.providerConfidence = providerConfidence;
        }

        @JsonCreator
        private static ChoiceAnswer fromJson(
                @JsonProperty(value = "choice", required = true) Object choice,
                @JsonProperty(value = "probabilities", required = true)
                        Map<String, Object> probabilities,
                @JsonProperty("provider_confidence") @Nullable Object providerConfidence) {
            // Gives a named failure if the required property arrives as null, before forEach would
            // dereference it.
            Objects.requireNonNull(probabilities, "probabilities");
            Map<String, Double> distribution = new LinkedHashMap<>();
            // Values are converted to numbers here, and the constructor converts and range-checks
            // them again as it builds its own copy.
            probabilities.forEach(
                    (value, probability) ->
                            distribution.put(
                                    value,
                                    DecisionJson.number(probability, "probability")));
            return new ChoiceAnswer(
                    DecisionJson.string(choice, "choice"),
                    distribution,
                    DecisionJson.optionalNumber(providerConfidence, "provider_confidence"));
        }

        public String getChoice() {
            return choice;
        }

        public Map<String, Double> getProbabilities() {
            return probabilities;
        }

        @Nullable
        @JsonProperty("provider_confidence")
        public Double getProviderConfidence() {
            return providerConfidence;
        }
    }

    /** Point score with a provider-defined probability distribution. */
    public static final class ScoreAnswer extends Answer {
        private final double score;
        private final Map<Integer, Double> probabilities;
        private final Map<Integer, Object> legend;
        @Nullable private final Double providerConfidence;

        public ScoreAnswer(
                double score,
                Map<Integer, Double> probabilities,
                Map<Integer, ?> legend,
                @Nullable Double providerConfidence) {
            // Rejects NaN, infinities and negatives; for example -0.5 or NaN throws, while 0 is
            // accepted. The score is not compared with the probability keys.
            if (!Double.isFinite(score) || score < 0) {
                throw new IllegalArgumentException("score must be finite and nonnegative");
            }
            this.score = score;
            Objects.requireNonNull(probabilities, "probabilities");
            if (probabilities.isEmpty()) {
                throw new IllegalArgumentException("score answer requires probabilities");
            }
            // Keys are normalized through DecisionJson.index, so the stored map is keyed by int
            // regardless of the key type the caller used.
            Map<Integer, Double> distribution = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : probabilities.entrySet()) {
                int index = DecisionJson.index(entry.getKey());
                double probability =
                        DecisionJson.number(entry.getValue(), "probability");
                DecisionJson.requireProbability(probability, "probability");
                distribution.put(index, probability);
            }
            this.probabilities = Collections.unmodifiableMap(distribution);
            // The legend may be empty but not null. Each value is copied by DecisionJson.copy
            // under a label built from its index; key 3 gives "legend[3]".
            Objects.requireNonNull(legend, "legend");
            Map<Integer, Object> descriptions = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : legend.entrySet()) {
                int index = DecisionJson.index(entry.getKey());
                descriptions.put(
                        index, DecisionJson.copy(entry.getValue(), "legend[" + index + "]"));
            }
            this.legend = Collections.unmodifiableMap(descriptions);
            if (providerConfidence != null) {
                DecisionJson.requireProbability(providerConfidence, "provider_confidence");
            }
            this.providerConfidence = providerConfidence;
        }

        /**
         * JSON object keys are always strings, so this path uses DecisionJson.indexKey, whereas
         * the constructor uses DecisionJson.index on arbitrary keys. An absent legend becomes an
         * empty map.
         */
        @JsonCreator
        private static ScoreAnswer fromJson(
                @JsonProperty(value = "score", required = true) Object score,
                @JsonProperty(value = "probabilities", required = true)
                        Map<String, Object> probabilities,
                @JsonProperty("legend") @Nullable JsonNode legend,
                @JsonProperty("provider_confidence") @Nullable Object providerConfidence) {
            Objects.requireNonNull(probabilities, "probabilities");
            Map<Integer, Double> distribution = new LinkedHashMap<>();
            probabilities.forEach(
                    (key, value) ->
                            distribution.put(
                                    DecisionJson.indexKey(key),
                                    DecisionJson.number(value, "probability")));
            Map<Integer, Object> descriptions = new LinkedHashMap<>();
            if (legend != null) {
                // A legend that is present must be a JSON object; an array or a scalar is rejected
                // before any entries are read.
                if (!legend.isObject()) {
                    throw new IllegalArgumentException("legend must be an object");
                }
                // Entries are read in document order, and each value becomes a plain Java object
                // through MAPPER before the constructor copies it again.
                legend.fields()
                        .forEachRemaining(
                                entry ->
                                        descriptions.put(
                                                DecisionJson.indexKey(entry.getKey()),
                                                MAPPER.convertValue(entry.getValue(), Object.class)));
            }
            return new ScoreAnswer(
                    DecisionJson.number(score, "score"),
                    distribution,
                    descriptions,
                    DecisionJson.optionalNumber(providerConfidence, "provider_confidence"));
        }

        public double getScore() {
            return score;
        }

        public Map<Integer, Double> getProbabilities() {
            return probabilities;
        }

        public Map<Integer, Object> getLegend() {
            return legend;
        }

        @Nullable
        @JsonProperty("provider_confidence")
        public Double getProviderConfidence() {
            return providerConfidence;
        }
    }

    /** Provider refusal to answer a decision. */
    public static final class RefusalAnswer extends Answer {
        /**
         * Null means the provider gave no reason; a refusal needs no other data.
         */
        @Nullable private final String reason;

        public RefusalAnswer(@Nullable String reason) {
            this.reason = reason;
        }

        @JsonCreator
        private static RefusalAnswer fromJson(
                @JsonProperty("reason") @Nullable Object reason) {
            // An absent "reason" arrives as null and stays null after optionalString.
            return new RefusalAnswer(DecisionJson.optionalString(reason, "reason"));
        }

        @Nullable
        public String getReason() {
            return reason;
        }
    }

    /** Provider-reported token usage for a decision request. */
    public static final class TokenUsage implements Serializable {
        /**
         * Each count is independently optional; null means the provider did not report it. The
         * total is stored as given, not derived from the input and output counts.
         */
        @Nullable private final Long inputTokens;
        @Nullable private final Long outputTokens;
        @Nullable private final Long totalTokens;

        public TokenUsage(
                @Nullable Long inputTokens,
                @Nullable Long outputTokens,
                @Nullable Long totalTokens) {
            requireTokenCount(inputTokens);
            requireTokenCount(outputTokens);
            requireTokenCount(totalTokens);
            this.inputTokens = inputTokens;
            this.outputTokens = outputTokens;
            this.totalTokens = totalTokens;
        }

        /**
         * Each raw JSON value goes through DecisionJson.optionalTokenCount, and the constructor
         * then checks that it is not negative.
         */
        @JsonCreator
        private static TokenUsage fromJson(
                @JsonProperty("input_tokens") @Nullable Object inputTokens,
                @JsonProperty("output_tokens") @Nullable Object outputTokens,
                @JsonProperty("total_tokens") @Nullable Object totalTokens) {
            return new TokenUsage(
                    DecisionJson.optionalTokenCount(inputTokens, "input_tokens"),
                    DecisionJson.optionalTokenCount(outputTokens, "output_tokens"),
                    DecisionJson.optionalTokenCount(totalTokens, "total_tokens"));
        }

        /**
         * Null passes, 0 passes, and -1 throws IllegalArgumentException.
         */
        private static void requireTokenCount(@Nullable Long count) {
            if (count != null && count < 0) {
                throw new IllegalArgumentException("token count must be nonnegative");
            }
        }

        @Nullable
        @JsonProperty("input_tokens")
        public Long getInputTokens() {
            return inputTokens;
        }

        @Nullable
        @JsonProperty("output_tokens")
        public Long getOutputTokens() {
            return outputTokens;
        }

        @Nullable
        @JsonProperty("total_tokens")
        public Long getTotalTokens() {
            return totalTokens;
        }
    }
}
