package org.apache.flink.streaming.api.representation.graph;

import java.util.Collection;

import org.apache.flink.annotation.Internal;

/** Graph that supports modifications including deleting vertices and edges. */
@Internal
public interface SkipGraph<T> {

    Collection<Vertex<T>> getVertices();

    Vertex<T> getVertex(int vertexId);

    void addVertex(int id, T value);

    void removeVertex(Vertex<T> vertex);

    /**
     * getVertex throws NoSuchElementException for an unknown id before anything is removed.
     */
    default void removeVertexById(int vertexId) {
        removeVertex(getVertex(vertexId));
    }

    /** Removes the vertex from the graph while preserving data-flow. */
    default void skipVertex(Vertex<T> vertex) {
        // remove operator from topology
        removeVertex(vertex);

        // preserve data-flow
        for (Vertex<T> source : vertex.sources()) {
            // Works because removeVertex leaves the vertex's own edges in place. Skipping B in
            // A->B->C adds A->C; with no sources or no targets, no edge is added.
            for (Vertex<T> target : vertex.targets()) {
                addEdge(source, target);
            }
        }
    }

    default void skipVertexById(int vertexId) {
        skipVertex(getVertex(vertexId));
    }

    void addEdge(Vertex<T> source, Vertex<T> target);

    /**
     * Both lookups run before the change, so an unknown id leaves the graph untouched.
     */
    default void addEdgeById(int sourceId, int targetId) {
        Vertex<T> source = getVertex(sourceId);
        Vertex<T> target = getVertex(targetId);
        addEdge(source, target);
    }

    void removeEdge(Vertex<T> source, Vertex<T> target);

    default void removeEdgeById(int sourceId, int targetId) {
        Vertex<T> source = getVertex(sourceId);
        Vertex<T> target = getVertex(targetId);
        removeEdge(source, target);
    }
}
