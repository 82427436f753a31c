package org.apache.flink.streaming.api.representation.graph;

import java.util.Collection;
import java.util.List;

import org.apache.flink.annotation.Internal;
import org.apache.flink.representation.PrettySnippet;
import org.apache.flink.representation.SnippetParser;
import org.apache.flink.streaming.api.graph.StreamEdge;
import org.apache.flink.streaming.api.graph.StreamGraph;
import org.apache.flink.streaming.api.graph.StreamNode;

/** {@link MutableGraph} implementation for a {@link StreamGraph}. */
@Internal
public class MutableStreamGraph extends MutableGraph<PrettySnippet> {

    /**
     * All vertices are added before any edge so that addEdgeById finds both ends whatever order
     * the nodes come in. Edges come from in-edges only, so each stream edge is added once.
     */
    public MutableStreamGraph(StreamGraph streamGraph) {
        // add vertices
        Collection<StreamNode> streamNodes = streamGraph.getStreamNodes();
        for (StreamNode streamNode : streamNodes) {
            String operatorName = streamNode.getOperatorName();
            addVertex(
                    streamNode.getId(),
                    SnippetParser.chainedParse(operatorName)
                            .orElse(PrettySnippet.of(operatorName, "")));
        }
        // add edges
        for (StreamNode streamNode : streamNodes) {
            List<StreamEdge> inEdges = streamNode.getInEdges();
            for (StreamEdge inEdge : inEdges) {
                int sourceId = inEdge.getSourceId();
                int vertexId = streamNode.getId();
                addEdgeById(sourceId, vertexId);
            }
        }
    }
}
