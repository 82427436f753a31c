/*
 * Walks a dataflow backwards from a given transformation through each input reference, recording
 * every distinct transformation once in the order it is first reached. The instance list is the
 * only state: each transform call adds to it, and getAllTransformations hands back that same list.
 * The static helpers check a stream graph against such a list by comparing two id sets. One side
 * holds the graph's node ids. The other holds the ids of the four transformation kinds that
 * hasStreamNode accepts.
 */
package org.apache.flink.streaming.api.graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.flink.annotation.Internal;
import org.apache.flink.streaming.api.transformations.CoFeedbackTransformation;
import org.apache.flink.streaming.api.transformations.FeedbackTransformation;
import org.apache.flink.streaming.api.transformations.OneInputTransformation;
import org.apache.flink.streaming.api.transformations.PartitionTransformation;
import org.apache.flink.streaming.api.transformations.SelectTransformation;
import org.apache.flink.streaming.api.transformations.SideOutputTransformation;
import org.apache.flink.streaming.api.transformations.SinkTransformation;
import org.apache.flink.streaming.api.transformations.SourceTransformation;
import org.apache.flink.streaming.api.transformations.SplitTransformation;
import org.apache.flink.streaming.api.transformations.StreamTransformation;
import org.apache.flink.streaming.api.transformations.TwoInputTransformation;
import org.apache.flink.streaming.api.transformations.UnionTransformation;

@Internal
public class StreamTransformationCollector {
    /**
     * Visited set and result in one; contains relies on equals and scans linearly, so a walk over
     * n transformations costs about n squared comparisons.
     */
    private List<StreamTransformation> alreadyTransformed = new ArrayList<>();

    public void transform(StreamTransformation<?> transform) {
        if(alreadyTransformed.contains(transform)){
            return;
        }

        // Adding before recursing means a transformation reached again through a cycle, such as
        // via feedback edges, returns at the contains check instead of recursing forever. It also
        // makes the order pre-order: sink over map over source yields [sink, map, source].
        alreadyTransformed.add(transform);
        if (transform instanceof OneInputTransformation<?, ?>) {
            transformOnInputTransform((OneInputTransformation<?, ?>) transform);
        } else if (transform instanceof TwoInputTransformation<?, ?, ?>) {
            transformTwoInputTransform((TwoInputTransformation<?, ?, ?>) transform);
        } else if (transform instanceof SourceTransformation<?>) {
            // sources have no inputs to follow
        } else if (transform instanceof SinkTransformation<?>) {
            transformSink((SinkTransformation<?>) transform);
        } else if (transform instanceof UnionTransformation<?>) {
            transformUnion((UnionTransformation<?>) transform);
        } else if (transform instanceof SplitTransformation<?>) {
            transformSplit((SplitTransformation<?>) transform);
        } else if (transform instanceof SelectTransformation<?>) {
            transformSelect((SelectTransformation<?>) transform);
        } else if (transform instanceof FeedbackTransformation<?>) {
            transformFeedback((FeedbackTransformation<?>) transform);
        } else if (transform instanceof CoFeedbackTransformation<?>) {
            transformCoFeedback((CoFeedbackTransformation<?>) transform);
        } else if (transform instanceof PartitionTransformation<?>) {
            transformPartition((PartitionTransformation<?>) transform);
        } else if (transform instanceof SideOutputTransformation<?>) {
            transformSideOutput((SideOutputTransformation<?>) transform);
        } else {
            // The unrecognised transformation is already in the list when this is thrown.
            throw new IllegalStateException("Unknown transformation: " + transform);
        }
    }

    private void transformOnInputTransform(OneInputTransformation<?,?> transform) {
        transform(transform.getInput());
    }

    private void transformTwoInputTransform(TwoInputTransformation<?, ?,?> transform) {
        transform(transform.getInput1());
        // Both inputs are walked, first input first; if they share an upstream transformation, it
        // is recorded only under input1's branch.
        transform(transform.getInput2());
    }

    private void transformSink(SinkTransformation<?> sink) {
        transform(sink.getInput());
    }

    /**
     * Every union input is followed; an empty input list records only the union itself.
     */
    private void transformUnion(UnionTransformation<?> union) {
        List<StreamTransformation> inputs = union.getInputs();
        for(StreamTransformation input: inputs) {
            transform(input);
        }
    }

    private void transformSplit(SplitTransformation<?> split) {
        StreamTransformation<?> input = split.getInput();
        transform(input);
    }

    private void transformSelect(SelectTransformation<?> select) {
        StreamTransformation<?> input = select.getInput();
        transform(input);
    }

    private void transformFeedback(FeedbackTransformation<?> feedback) {
        StreamTransformation<?> input = feedback.getInput();
        transform(input);
    }

    /**
     * Only the feedback edges are followed from this node, since no other input is read.
     */
    private void transformCoFeedback(CoFeedbackTransformation<?> coFeedback) {
        List<StreamTransformation<?>> inputs = coFeedback.getFeedbackEdges();
        for(StreamTransformation input: inputs) {
            transform(input);
        }
    }

    private void transformPartition(PartitionTransformation<?> partition) {
        StreamTransformation<?> input = partition.getInput();
        transform(input);
    }

    private void transformSideOutput(SideOutputTransformation<?> sideOutput) {
        StreamTransformation<?> input = sideOutput.getInput();
        transform(input);
    }


    /**
     * Returns the field itself, so later transform calls keep changing the list a caller already
     * holds.
     */
    public List<StreamTransformation> getAllTransformations() {
        return alreadyTransformed;
    }

    /**
     * Union, split, select, feedback, partition and side-output transformations return false here,
     * so their ids never take part in the comparison.
     */
    public static boolean hasStreamNode(StreamTransformation transformation) {
        if(transformation instanceof OneInputTransformation ||
                transformation instanceof TwoInputTransformation ||
                transformation instanceof SourceTransformation ||
                transformation instanceof SinkTransformation){
            return true;
        }
        return false;
    }

    /**
     * Set equality ignores order and duplicates; [map, source, map] matches a graph whose nodes
     * are {map, source} by id.
     */
    public static boolean verifyGetExpectedNodes(StreamGraph streamGraph, List<StreamTransformation> alreadyTransformed) {
        return getExpectedStreamNodeIds(streamGraph).equals(getExpectedNodeIds(alreadyTransformed));
    }

    /**
     * Nodes with an id of zero or less, or a null operator, are left out before comparing.
     */
    public static Set<Integer> getExpectedStreamNodeIds(StreamGraph streamGraph) {
        return streamGraph.getStreamNodes().stream()
                .filter(node -> node.getId() > 0 && node.getOperator() != null )
                .map(t -> t.getId())
                .collect(Collectors.toSet());
    }

    /**
     * For [sink 3, union 5, source 1], the union is filtered out and the result is {1, 3}.
     */
    public static Set<Integer> getExpectedNodeIds(List<StreamTransformation> alreadyTransformed) {
        return alreadyTransformed.stream()
                .filter(t -> hasStreamNode(t))
                .map(t -> t.getId())
                .collect(Collectors.toSet());
    }

}
