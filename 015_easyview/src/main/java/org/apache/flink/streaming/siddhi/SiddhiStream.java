package org.apache.flink.streaming.siddhi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;
import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.functions.MapFunction;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.siddhi.control.ControlEvent;
import org.apache.flink.util.Collector;

/**
 * Flink streams defined as rule-engine streams. {@link #cql} joins them with a stream of {@link ControlEvent}s that
 * add and remove rule apps at run time; the result gives each output stream of the rules as a Flink stream.
 */
public abstract class SiddhiStream {
    private static final Map<Class<?>, String> ATTRIBUTE_TYPES = Map.of(String.class, "string", Integer.class, "int",
            Long.class, "long", Double.class, "double", Float.class, "float", Boolean.class, "bool");

    final List<InputStream<?>> inputs;

    SiddhiStream(List<InputStream<?>> inputs) {
        this.inputs = inputs;
    }

    /**
     * runs the rule apps that the control stream adds on the events of the defined streams
     */
    public ExecutionSiddhiStream cql(DataStream<ControlEvent> controlStream) {
        return new ExecutionSiddhiStream(inputs, controlStream);
    }

    /**
     * one defined stream
     */
    public static class SingleSiddhiStream<T> extends SiddhiStream {
        SingleSiddhiStream(List<InputStream<?>> inputs) {
            super(inputs);
        }

        public UnionSiddhiStream<T> union(String streamId, DataStream<T> dataStream, String... fieldNames) {
            List<InputStream<?>> all = new ArrayList<>(inputs);
            all.add(new InputStream<>(streamId, dataStream, fieldNames));
            return new UnionSiddhiStream<>(all);
        }
    }

    /**
     * several defined streams; a union takes more as a single stream does
     */
    public static class UnionSiddhiStream<T> extends SingleSiddhiStream<T> {
        UnionSiddhiStream(List<InputStream<?>> inputs) {
            super(inputs);
        }
    }

    /**
     * the events of all output streams of the running rule apps, each tagged with its stream id
     */
    public static class ExecutionSiddhiStream {
        private final DataStream<Tuple2<String, Map<String, Object>>> output;

        ExecutionSiddhiStream(List<InputStream<?>> inputs, DataStream<ControlEvent> controlStream) {
            DataStream<Tuple2<String, Object[]>> events = null;
            for (InputStream<?> input : inputs) {
                DataStream<Tuple2<String, Object[]>> tagged = input.tagged();
                events = events == null ? tagged : events.union(tagged);
            }
            String definitions = inputs.stream().map(InputStream::definition).collect(Collectors.joining());
            HashSet<String> inputIds = inputs.stream().map(input -> input.streamId).collect(Collectors.toCollection(HashSet::new));
            output = events.connect(controlStream.broadcast()).process(new SiddhiRuleOperator(definitions, inputIds));
        }

        /**
         * @return the events of an output stream, each as attribute name → value (and "_timestamp")
         */
        public DataStream<Map<String, Object>> returnAsMap(String outStreamId) {
            return output.flatMap(new OutputSelector(outStreamId));
        }
    }

    static final class InputStream<T> {
        final String streamId;
        final DataStream<T> dataStream;
        final String[] fieldNames;

        InputStream(String streamId, DataStream<T> dataStream, String[] fieldNames) {
            this.streamId = streamId;
            this.dataStream = dataStream;
            this.fieldNames = fieldNames;
        }

        /** @return "define stream id (name type, ...);" with the types of the event class's fields */
        String definition() {
            Class<T> type = dataStream.getType().getTypeClass();
            return Arrays.stream(fieldNames)
                    .map(name -> name + " " + ATTRIBUTE_TYPES.getOrDefault(ClassUtils.primitiveToWrapper(field(type, name).getType()), "object"))
                    .collect(Collectors.joining(", ", "define stream " + streamId + " (", ");\n"));
        }

        DataStream<Tuple2<String, Object[]>> tagged() {
            return dataStream.map(new FieldReader<T>(streamId, fieldNames));
        }
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> declaring = type; declaring != null; declaring = declaring.getSuperclass()) {
            try {
                Field field = declaring.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + type.getName());
    }

    /**
     * an event as its stream id and the values of its fields by name
     */
    private static final class FieldReader<T> implements MapFunction<T, Tuple2<String, Object[]>> {
        private final String streamId;
        private final String[] fieldNames;
        private transient Field[] fields;

        FieldReader(String streamId, String[] fieldNames) {
            this.streamId = streamId;
            this.fieldNames = fieldNames;
        }

        @Override
        public Tuple2<String, Object[]> map(T event) throws IllegalAccessException {
            if (fields == null) {
                fields = Arrays.stream(fieldNames).map(name -> field(event.getClass(), name)).toArray(Field[]::new);
            }
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = fields[i].get(event);
            }
            return Tuple2.of(streamId, values);
        }
    }

    private static final class OutputSelector implements FlatMapFunction<Tuple2<String, Map<String, Object>>, Map<String, Object>> {
        private final String streamId;

        OutputSelector(String streamId) {
            this.streamId = streamId;
        }

        @Override
        public void flatMap(Tuple2<String, Map<String, Object>> event, Collector<Map<String, Object>> out) {
            if (streamId.equals(event.f0)) {
                out.collect(event.f1);
            }
        }
    }
}
