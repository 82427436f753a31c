/*
 * Builds the stream graph of a source, a map named "double" and a print sink, wraps it in a
 * MutableStreamGraph and checks its vertices, snippets and edges. It then checks that skipping the
 * map links source to sink directly. The second test uses the generic MutableGraph with integer
 * ids for vertex order, rejection of repeated and unknown ids, and removal.
 */
package org.apache.flink.streaming.api.representation.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.apache.flink.representation.PrettySnippet;
import org.apache.flink.representation.SnippetType;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.junit.jupiter.api.Test;

/** J3: the editable graph of a source → map → sink stream graph. */
class MutableStreamGraphTest {

    @Test
    void skippingTheMapJoinsSourceAndSink() {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        env.fromSequence(1, 3).map(v -> v * 2).name("double").print();
        MutableStreamGraph graph = new MutableStreamGraph(env.getStreamGraph());

        // Copied to a list so vertices can be picked by position; the test expects source, map,
        // sink in that order.
        List<Vertex<PrettySnippet>> vertices = List.copyOf(graph.getVertices());
        assertEquals(3, vertices.size());
        Vertex<PrettySnippet> source = vertices.get(0);
        Vertex<PrettySnippet> map = vertices.get(1);
        Vertex<PrettySnippet> sink = vertices.get(2);
        assertTrue(source.value().isType(SnippetType.SOURCE));
        assertEquals("Sequence Source", source.value().details());
        // The map's snippet type is the name set with name("double"), and its details are empty.
        assertEquals(List.of("double", ""), List.of(map.value().type(), map.value().details()));
        assertTrue(sink.value().isType(SnippetType.SINK));
        assertEquals(List.of(map), List.copyOf(source.targets()));
        assertEquals(List.of(sink), List.copyOf(map.targets()));

        // Skipping drops the map and joins its source to its sink, so the same vertex objects now
        // point at each other.
        graph.skipVertexById(map.id());
        assertEquals(List.of(source, sink), List.copyOf(graph.getVertices()));
        assertEquals(List.of(sink), List.copyOf(source.targets()));
        assertEquals(List.of(source), List.copyOf(sink.sources()));
    }

    @Test
    void removingDetachesNeighboursAndUnknownOrRepeatedIdsAreRejected() {
        MutableGraph<String> graph = new MutableGraph<>();
        graph.addVertex(1, "middle");
        graph.addVertex(2, "sink");
        graph.addVertex(3, "source");
        graph.addVertex(4, "alone");
        graph.addEdgeById(3, 1);
        graph.addEdgeById(1, 2);
        // Not insertion order: source 3 comes first, and isolated 4 sits before sink 2.
        assertEquals(List.of(3, 1, 4, 2), graph.getVertices().stream().map(Vertex::id).collect(Collectors.toList()));

        assertThrows(IllegalArgumentException.class, () -> graph.addVertex(1, "again"));
        // Id 9 was never added, so this edge and the skip below are refused with
        // NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> graph.addEdgeById(1, 9));
        assertThrows(NoSuchElementException.class, () -> graph.skipVertexById(9));

        // Removing 1 takes edges 3→1 and 1→2 with it, leaving 3 with no targets and 2 with no
        // sources.
        graph.removeVertexById(1);
        assertTrue(graph.getVertex(3).isSink());
        assertTrue(graph.getVertex(2).isSource());
        assertThrows(NoSuchElementException.class, () -> graph.getVertex(1));
    }
}
