/*
 * Builds and runs a Flink streaming job that reads events from Kafka topics, runs them through
 * Siddhi CEP and writes the named output streams back to Kafka as JSON. buidFlinkJob picks the
 * environment, turns on event time and prepares consumer properties, which every Kafka consumer
 * shares. buildSiddhiStream then creates one source per configured data stream, unions them, and
 * attaches a control-event topic through cql. sendResult adds one JSON sink per output stream, and
 * only after all of this is wired does env.execute submit the graph.
 */
package com.solnezo.easyview.flink;

import com.alibaba.fastjson.JSONObject;
import com.solnezo.easyview.event.KeyObjectValueEvent;
import com.solnezo.easyview.kafka.EventAssignerWithPeriodicWatermarks;
import com.solnezo.easyview.utils.EventFieldBeanUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.flink.api.common.functions.FilterFunction;
import org.apache.flink.api.common.functions.MapFunction;
import org.apache.flink.api.common.serialization.SimpleStringSchema;
import org.apache.flink.api.common.serialization.TypeInformationSerializationSchema;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.streaming.api.TimeCharacteristic;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.AssignerWithPeriodicWatermarks;
import org.apache.flink.streaming.api.watermark.Watermark;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaConsumer;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaProducer;
import org.apache.flink.streaming.siddhi.SiddhiCEP;
import org.apache.flink.streaming.siddhi.SiddhiStream;
import org.apache.flink.streaming.siddhi.control.ControlEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FlinkJobBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(FlinkJobBuilder.class);

    @Value("${flink.kafka.recieve.servers}")
    private String kafkaReceiver;
    @Value("${flink.kafka.send.servers}")
    private String kafkaSender;
    @Value("${flink.kafka.recieve.controlTopic}")
    private String kafkaReceiverControlTopic;
    @Value("${flink.kafka.recieve.groupId}")
    private String kafkaReceiverGroupId;
    /**
     * Each entry has the form streamId&&topic. For example, s1&&t1 defines Siddhi stream s1 fed
     * from Kafka topic t1.
     */
    @Value("${flink.siddhi.dataStreamId}")
    private String[] dataStreamId;
    /**
     * Uses the same streamId&&topic form: it names a Siddhi output stream and the topic that
     * receives its JSON results.
     */
    @Value("${flink.siddhi.outputStreamIdAndSendTopic}")
    private String[] outputStreamIdAndSendTopic;
    /**
     * True selects a local environment and keeps main from exiting afterwards; false uses the
     * environment the runtime provides.
     */
    @Value("${flink.nativeRunning}")
    private boolean nativeRunning;
    @Autowired
    private EventFieldBeanUtil eventFieldBeanUtil;

    public void buidFlinkJob() {

        //stream job set

        StreamExecutionEnvironment env;
        // A local environment runs the job inside this JVM; getExecutionEnvironment adapts to the
        // context the program was launched in.
        if (nativeRunning) {
            env = StreamExecutionEnvironment.createLocalEnvironment();
        } else {
            env = StreamExecutionEnvironment.getExecutionEnvironment();
        }
        // Event time makes the timestamps and watermarks set on the Kafka consumers drive
        // time-based processing.
        env.setStreamTimeCharacteristic(TimeCharacteristic.EventTime);


        //params for kafka data source
        Properties properties = new Properties();
        properties.setProperty("bootstrap.servers", kafkaReceiver);

        // group.id is added only when the property is non-empty, so a blank value leaves it unset.
        if (kafkaReceiverGroupId != null && !kafkaReceiverGroupId.isEmpty()) {
            properties.setProperty("group.id", kafkaReceiverGroupId);
        }
        // The sources, Siddhi queries and sinks must all be defined before execute. A failure
        // during execution is logged and then rethrown as IllegalStateException.
        sendResult(buildSiddhiStream(env, properties), env);
        try {
            env.execute();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    public boolean isNativeRunning() {
        return nativeRunning;
    }

    /**
     * Creates a Kafka consumer for one topic. Records are decoded with Flink's type-information
     * serializer for KeyObjectValueEvent, so they must hold Flink-serialized bytes.
     */
    private DataStream<KeyObjectValueEvent> generateDataSource(String topic, StreamExecutionEnvironment env, Properties properties) {
        FlinkKafkaConsumer<KeyObjectValueEvent> kafkadataConsumerTemp = new FlinkKafkaConsumer<>(topic,
                new TypeInformationSerializationSchema<KeyObjectValueEvent>(TypeInformation.of(KeyObjectValueEvent.class), env.getConfig()), properties);

        //add timestamp and watermarks
        kafkadataConsumerTemp.assignTimestampsAndWatermarks(new EventAssignerWithPeriodicWatermarks());
        DataStream<KeyObjectValueEvent> stream = env.addSource(kafkadataConsumerTemp);
        // The stream is keyed only when the utility reports a key-by field name; otherwise the
        // unkeyed stream is returned.
        if (eventFieldBeanUtil.getKeyByFieldName() != null) {
            stream = stream.keyBy(eventFieldBeanUtil.getKeyByFieldName());
        }
        stream.filter(new FilterFunction<KeyObjectValueEvent>() {
            @Override
            public boolean filter(KeyObjectValueEvent keyObjectValueEvent) throws Exception {
                LOG.info("received message: {}", keyObjectValueEvent.toString());
                return true;
            }
        });

        return stream;
    }

    /**
     * Reads Siddhi ControlEvent records from the control topic, using the same servers and group
     * as the data sources.
     */
    private DataStream<ControlEvent> generateControlSource(StreamExecutionEnvironment env, Properties properties) {
        FlinkKafkaConsumer<ControlEvent> controlKafkaConsumer = new FlinkKafkaConsumer<>(kafkaReceiverControlTopic,
                new TypeInformationSerializationSchema<ControlEvent>(TypeInformation.of(ControlEvent.class), env.getConfig()), properties);
        // Each timestamp is the event's creation time, while the watermark trails the wall clock
        // by 5000 ms no matter which events arrive. For example, a clock at 100000 ms gives a
        // watermark of 95000.
        controlKafkaConsumer.assignTimestampsAndWatermarks(new AssignerWithPeriodicWatermarks<ControlEvent>() {

            private final long maxTimeLag = 5000; // 5 seconds

            @Override
            public long extractTimestamp(ControlEvent element, long previousElementTimestamp) {
                return element.getCreatedTime().getTime();
            }

            @Override
            public Watermark getCurrentWatermark() {
                // return the watermark as current time minus the maximum time lag
                return new Watermark(System.currentTimeMillis() - maxTimeLag);
            }
        });
        return env.addSource(controlKafkaConsumer);
    }

    /**
     * Entry 0 defines a single Siddhi stream, entry 1 unions onto it, and each later entry unions
     * onto the growing union, all using the same field-name schema. With s1&&t1 and s2&&t2, t1
     * feeds s1, and s2 joins by union before cql attaches the control source.
     */
    private SiddhiStream.ExecutionSiddhiStream buildSiddhiStream(StreamExecutionEnvironment env, Properties properties) {

        SiddhiStream.SingleSiddhiStream<KeyObjectValueEvent> singleSiddhiStream = null;
        SiddhiStream.UnionSiddhiStream<KeyObjectValueEvent> unionSiddhiStream = null;
        for (int i = 0; i < dataStreamId.length; i++) {

            // The entry must contain &&; without it, index 1 is missing and an
            // ArrayIndexOutOfBoundsException is thrown.
            String[] streamAndTopic = dataStreamId[i].split("&&");
            DataStream<KeyObjectValueEvent> eventDataStream = generateDataSource(streamAndTopic[1], env, properties);
            if (i == 0) {
                singleSiddhiStream = SiddhiCEP.define(streamAndTopic[0], eventDataStream,
                        eventFieldBeanUtil.getFieldNameArray());
            } else if (i == 1) {
                unionSiddhiStream = singleSiddhiStream.union(streamAndTopic[0], eventDataStream,
                        eventFieldBeanUtil.getFieldNameArray());
            } else {
                unionSiddhiStream = unionSiddhiStream.union(streamAndTopic[0], eventDataStream,
                        eventFieldBeanUtil.getFieldNameArray());
            }
        }
        // A null union means exactly one data stream was configured. With none configured, both
        // streams stay null and this call throws NullPointerException.
        if (unionSiddhiStream == null) {
            return singleSiddhiStream.cql(generateControlSource(env, properties));
        }
        return unionSiddhiStream.cql(generateControlSource(env, properties));
    }

    /**
     * For each streamId&&topic entry, takes the named Siddhi output stream as attribute-to-value
     * maps, renders each map as one JSON object string, and sends it to that topic through its own
     * producer on kafkaSender.
     */
    private void sendResult(SiddhiStream.ExecutionSiddhiStream siddhiStream, StreamExecutionEnvironment env) {

        for (String sendId : outputStreamIdAndSendTopic) {
            String[] streamAndTopic = sendId.split("&&");
            String streamId = streamAndTopic[0];
            String topic = streamAndTopic[1];
            // add sink of siddhi output stream to kafka
            FlinkKafkaProducer<String> kafkaProducerTemp = new FlinkKafkaProducer<>(kafkaSender, topic, new SimpleStringSchema());
            // The Flink record timestamp is written as the Kafka record timestamp.
            kafkaProducerTemp.setWriteTimestampToKafka(true);
            DataStream<Map<String, Object>> output = siddhiStream.returnAsMap(streamId);
            DataStream<String> jsonOutput = output.map(new MapFunction<Map<String, Object>, String>() {
                @Override
                public String map(Map<String, Object> stringObjectMap) throws Exception {
                    // Map keys become the JSON property names of the emitted message.
                    JSONObject object = new JSONObject(stringObjectMap);
                    LOG.info("after calculating the message: {}", object.toJSONString());
                    return object.toJSONString();
                }
            });
            jsonOutput.addSink(kafkaProducerTemp);
        }
    }

}
