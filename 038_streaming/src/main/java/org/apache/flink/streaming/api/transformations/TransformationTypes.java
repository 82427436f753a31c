/*
 * Maps a transformation to a constant naming which of seventeen transformation classes it is an
 * instance of, so callers can branch with equals instead of repeated instanceof tests;
 * UNKNOWN_TRANSFORMATION covers anything else.
 */
package org.apache.flink.streaming.api.transformations;

import org.apache.flink.api.dag.Transformation;

public enum TransformationTypes {
    BROADCAST_STATE_TRANSFORMATION,
    CO_FEEDBACK_TRANSFORMATION,
    FEEDBACK_TRANSFORMATION,
    KEYED_BROADCAST_STATE_TRANSFORMATION,
    KEYED_MULTIPLE_INPUT_TRANSFORMATION,
    LEGACY_SOURCE_TRANSFORMATION,
    MULTIPLE_INPUT_TRANSFORMATION,
    ONE_INPUT_TRANSFORMATION,
    PARTITION_TRANSFORMATION,
    REDUCE_TRANSFORMATION,
    SIDE_OUTPUT_TRANSFORMATION,
    SINK_TRANSFORMATION,
    SOURCE_TRANSFORMATION,
    TIMESTAMPS_AND_WATERMARKS_TRANSFORMATION,
    TWO_INPUT_TRANSFORMATION,
    UNION_TRANSFORMATION,
    LEGACY_SINK_TRANSFORMATION,
    UNKNOWN_TRANSFORMATION;

    /**
     * Tests instanceof in a fixed order and returns the first match, so a transformation passing
     * several tests gets the earliest one. The legacy sink test runs before the legacy source
     * test, unlike the order of the constants, and each call runs the tests from the top, so rare
     * types cost the most checks.
     */
    static public TransformationTypes recognizeTransformationType(Transformation<?> transformation) {
        if (transformation instanceof BroadcastStateTransformation<?,?,?>) {
            return BROADCAST_STATE_TRANSFORMATION;
        } else if (transformation instanceof CoFeedbackTransformation<?>) {
            return CO_FEEDBACK_TRANSFORMATION;
        } else if (transformation instanceof FeedbackTransformation<?>) {
            return FEEDBACK_TRANSFORMATION;
        } else if (transformation instanceof KeyedBroadcastStateTransformation<?,?,?,?>) {
            return KEYED_BROADCAST_STATE_TRANSFORMATION;
        } else if (transformation instanceof KeyedMultipleInputTransformation<?>) {
            return KEYED_MULTIPLE_INPUT_TRANSFORMATION;
        } else if (transformation instanceof LegacySinkTransformation<?>) {
            return LEGACY_SINK_TRANSFORMATION;
        } else if (transformation instanceof LegacySourceTransformation<?>) {
            return LEGACY_SOURCE_TRANSFORMATION;
        } else if (transformation instanceof MultipleInputTransformation<?>) {
            return MULTIPLE_INPUT_TRANSFORMATION;
        } else if (transformation instanceof OneInputTransformation<?,?>) {
            return ONE_INPUT_TRANSFORMATION;
        } else if (transformation instanceof PartitionTransformation<?>) {
            return PARTITION_TRANSFORMATION;
        } else if (transformation instanceof ReduceTransformation<?,?>) {
            return REDUCE_TRANSFORMATION;
        } else if (transformation instanceof SideOutputTransformation<?>) {
            return SIDE_OUTPUT_TRANSFORMATION;
        } else if (transformation instanceof SinkTransformation<?,?>) {
            return SINK_TRANSFORMATION;
        } else if (transformation instanceof SourceTransformation<?, ?, ?>) {
            return SOURCE_TRANSFORMATION;
        } else if (transformation instanceof TimestampsAndWatermarksTransformation<?>) {
            return TIMESTAMPS_AND_WATERMARKS_TRANSFORMATION;
        } else if (transformation instanceof TwoInputTransformation<?,?, ?>) {
            return TWO_INPUT_TRANSFORMATION;
        } else if (transformation instanceof UnionTransformation<?>) {
            return UNION_TRANSFORMATION;
        } else {
            // Reached for a null argument, since instanceof is false for null, and for any class
            // outside the checked types.
            return UNKNOWN_TRANSFORMATION;
        }
    }
}
