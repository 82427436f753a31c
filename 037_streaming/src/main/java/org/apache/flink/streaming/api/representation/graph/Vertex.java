package org.apache.flink.streaming.api.representation.graph;

import java.util.Collection;

import org.apache.flink.annotation.Internal;

/** Vertex and edge type of {@link SkipGraph} instances. */
@Internal
public interface Vertex<T> {

    /**
     * Identifies the vertex.
     *
     * <p>This identifier stays constant when new edges are added/removed.
     */
    int id();

    /** Returns a value associated with the vertex. */
    T value();

    /** Source vertices that have an edge to this vertex. */
    Collection<Vertex<T>> sources();

    /** Target vertices that this vertex has an edge to. */
    Collection<Vertex<T>> targets();

    /**
     * A vertex with no edges is both a source and a sink.
     */
    default boolean isSource() {
        return sources().isEmpty();
    }

    default boolean isSink() {
        return targets().isEmpty();
    }
}
