package org.apache.flink.streaming.api.representation.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.flink.annotation.Internal;

/** Graph implementation keeping source and target edges per vertex for simple modifications. */
@Internal
public class MutableGraph<T> implements SkipGraph<T> {

    private final Map<Integer, Vertex<T>> vertices = new HashMap<>();

    private int maxId = 0;

    @Override
    public Collection<Vertex<T>> getVertices() {
        List<Vertex<T>> vertices = new ArrayList<>(this.vertices.values());
        // Sinks go last, sources come first within each group, and ids break ties. A vertex with
        // no edges is both, so it heads the sinks: source 3, middle 1, sink 2 and isolated 4 sort
        // as [3, 1, 4, 2].
        vertices.sort(
                Comparator.comparingInt((Vertex<T> v) -> v.isSink() ? 1 : 0)
                        .thenComparingInt(v -> v.isSource() ? -1 : 0)
                        .thenComparingInt(Vertex::id));
        return vertices;
    }

    @Override
    public Vertex<T> getVertex(int vertexId) {
        Vertex<T> vertex = vertices.get(vertexId);
        if (vertex == null) {
            throw new NoSuchElementException("Vertex id " + vertexId + " does not exist");
        }
        return vertex;
    }

    @Override
    public void addVertex(int id, T value) {
        if (vertices.containsKey(id)) {
            throw new IllegalArgumentException("Vertex id " + id + " already exists");
        }

        VertexImpl<T> vertex = new VertexImpl<>(id, value);
        vertices.put(id, vertex);

        if (maxId < id) {
            maxId = id;
        }
    }

    @Override
    public void removeVertex(Vertex<T> vertex) {
        // The removed vertex keeps its own sources and targets; skipVertex relies on this to
        // reconnect the neighbours. Neighbours are detached even if the id was not in the map.
        vertices.remove(vertex.id());
        for (Vertex<T> source : vertex.sources()) {
            castVertex(source).targets.remove(vertex);
        }
        for (Vertex<T> target : vertex.targets()) {
            castVertex(target).sources.remove(vertex);
        }
    }

    @Override
    public void addEdge(Vertex<T> source, Vertex<T> target) {
        if (!vertices.containsKey(source.id())) {
            throw new NoSuchElementException("Vertex id " + source.id() + " does not exist");
        }
        if (!vertices.containsKey(target.id())) {
            throw new NoSuchElementException("Vertex id " + target.id() + " does not exist");
        }
        // Sets make a repeated edge a no-op. Source equal to target gives a self-loop.
        castVertex(source).targets.add(target);
        castVertex(target).sources.add(source);
    }

    @Override
    public void removeEdge(Vertex<T> source, Vertex<T> target) {
        // No existence check; removing an absent edge changes nothing.
        castVertex(source).targets.remove(target);
        castVertex(target).sources.remove(source);
    }

    /**
     * Neighbour sets can only be changed through VertexImpl, so a Vertex of another type is
     * rejected with IllegalArgumentException.
     */
    private VertexImpl<T> castVertex(Vertex<T> vertex) {
        try {
            return (VertexImpl<T>) vertex;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Graph supports only own Vertex implementation", e);
        }
    }

    private static class VertexImpl<T> implements Vertex<T> {

        /**
         * Both sets hash by id only, through equals and hashCode below.
         */
        private final Set<Vertex<T>> sources = new HashSet<>();
        private final Set<Vertex<T>> targets = new HashSet<>();
        private final int id;
        private final T value;

        public VertexImpl(int id, T value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public int id() {
            return id;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Collection<Vertex<T>> sources() {
            return Collections.unmodifiableSet(sources);
        }

        @Override
        public Collection<Vertex<T>> targets() {
            return Collections.unmodifiableSet(targets);
        }

        private String ids(Collection<Vertex<T>> vertices) {
            return vertices.stream().mapToInt(Vertex::id)
                    .sorted()
                    .mapToObj(Objects::toString)
                    .collect(Collectors.joining(", ", "[", "]"));
        }

        @Override
        public String toString() {
            return "Vertex{" +
                    "id=" + id +
                    ", value=" + value +
                    ", sources=" + ids(sources) +
                    ", targets=" + ids(targets) +
                    '}';
        }

        /**
         * Equality uses the id alone and ignores value and edges, so equal ids match across
         * graphs.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            VertexImpl<?> vertex = (VertexImpl<?>) o;
            return id == vertex.id;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }
    }
}
