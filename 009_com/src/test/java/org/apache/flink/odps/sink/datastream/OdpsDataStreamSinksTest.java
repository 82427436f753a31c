/*
 * Runs DataStream jobs with 100 ms checkpoints and parallelism 2 that write into tables on the
 * service started by OdpsServiceStandIn through the record sink, the Arrow sink and the dynamic
 * streaming-tunnel sink. Each test then reads the ids back and checks that each row landed once,
 * in its partition. The last test writes and closes an upload session by hand and has a new record
 * sink commit it by its id. conf holds the credentials, endpoint, project and tunnel endpoint that
 * every sink and the tunnel use.
 */
package org.apache.flink.odps.sink.datastream;

import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.writer.UploadSessionWriter;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.types.Row;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import standin.odps.OdpsServiceStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J6: the DataStream sinks in jobs with checkpointing, read back from the stand-in. */
class OdpsDataStreamSinksTest {

    private static OdpsServiceStandIn odps;
    private static OdpsConf conf;

    /** A POJO of the arrow sink's table. */
    public static class Order {
        public long id;
        public String name;

        public Order() {}

        Order(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @BeforeAll
    static void startService() throws Exception {
        odps = OdpsServiceStandIn.start();
        conf = new OdpsConf("ak", "sk", odps.getEndpoint(), "p1", odps.getTunnelEndpoint());
    }

    @AfterAll
    static void stopService() {
        odps.close();
    }

    private static StreamExecutionEnvironment env() {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        // Checkpointing is enabled for every job, and the assertions expect each row to be present
        // exactly once after the job ends.
        env.enableCheckpointing(100);
        env.setParallelism(2);
        return env;
    }

    private static DataStream<Row> rows(StreamExecutionEnvironment env, int count) {
        // The third field is "2024010" followed by i % 2, so even ids get 20240100 and odd ids get
        // 20240101.
        return env.fromSequence(1, count).map(i -> Row.of(i, "n" + i, "2024010" + (i % 2)))
                .returns(Types.ROW(Types.LONG, Types.STRING, Types.STRING));
    }

    private static List<Long> ids(String table, String partition) {
        // Assumes the first data column holds the BIGINT id; ids are sorted so they can be
        // compared to a range.
        return odps.rows("p1", table, partition).stream().map(row -> (Long) row[0]).sorted()
                .collect(Collectors.toList());
    }

    private static List<Long> range(long from, long to) {
        return LongStream.rangeClosed(from, to).boxed().collect(Collectors.toList());
    }

    @Test
    void recordSinkCommitsEveryRowOnce() throws Exception {
        odps.createTable("p1", "r", "id BIGINT, name STRING", "ds STRING");
        StreamExecutionEnvironment env = env();
        // All 200 rows must end up in the static partition ds=20240101, whatever their third field
        // holds.
        rows(env, 200).addSink(new OdpsRecordSink<>(new Configuration(), conf, TableIdentifier.of("p1", "r"),
                "ds=20240101", null));
        env.execute();
        assertEquals(range(1, 200), ids("r", "ds=20240101"));
    }

    @Test
    void arrowSinkCommitsPojosOnce() throws Exception {
        odps.createTable("p1", "a", "id BIGINT, name STRING", "ds STRING");
        // The target partition is created before the Arrow sink runs.
        odps.addPartition("p1", "a", "ds=20240101");
        StreamExecutionEnvironment env = env();
        env.fromSequence(1, 200).map(i -> new Order(i, "n" + i))
                .addSink(new OdpsArrowSink<>(new Configuration(), conf, TableIdentifier.of("p1", "a"), "ds=20240101"));
        env.execute();
        assertEquals(range(1, 200), ids("a", "ds=20240101"));
    }

    @Test
    void streamingTunnelSinkWritesEachRowIntoItsPartition() throws Exception {
        odps.createTable("p1", "s", "id BIGINT, name STRING", "ds STRING");
        StreamExecutionEnvironment env = env();
        // The partition lambda builds "ds=" plus field 2, so even ids land in ds=20240100 and odd
        // ids in ds=20240101.
        rows(env, 20).addSink(new DynamicStreamingTunnelSink<>(new Configuration(), conf,
                TableIdentifier.of("p1", "s"), (row, defaultValue) -> "ds=" + row.getField(2), null, null));
        env.execute();
        assertEquals(List.of(2L, 4L, 6L, 8L, 10L, 12L, 14L, 16L, 18L, 20L), ids("s", "ds=20240100"));
        assertEquals(List.of(1L, 3L, 5L, 7L, 9L, 11L, 13L, 15L, 17L, 19L), ids("s", "ds=20240101"));
    }

    @Test
    void restoredSinkCommitsThePreCommittedTransaction() throws Exception {
        odps.createTable("p1", "t", "id BIGINT", null);
        TableIdentifier table = TableIdentifier.of("p1", "t");
        TableTunnel tunnel = OdpsUtils.createTableTunnel(conf);
        // An empty partition string writes to the unpartitioned table t.
        UploadSessionWriter before = new UploadSessionWriter(tunnel, table, "", new Configuration());
        Record record = tunnel.createUploadSession("p1", "t").newRecord();
        record.set(0, 7L);
        before.addElement(record);
        // The session is closed but not committed, so its row is not yet readable.
        before.close();

        // A new sink looks up the session by id and commits it, after which the single row 7 is
        // readable.
        new OdpsRecordSink<Row>(new Configuration(), conf, table, "", null).recoverAndCommit(before.getId());
        assertEquals(List.of(7L), ids("t", null));
    }
}
