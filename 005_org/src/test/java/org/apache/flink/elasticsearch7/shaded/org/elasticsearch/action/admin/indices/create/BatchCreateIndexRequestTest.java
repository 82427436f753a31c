/*
 * Checks that the batch create-index request and its exception type survive writing to and reading
 * from the transport stream. The request is built with its fluent setters from a JSON source whose
 * sections (settings, mappings and aliases) are keyed by index name. It is written with writeTo
 * and read back through the stream constructor, and the read copy is compared field by field. The
 * exception test writes an aggregate with per-index items, an empty aggregate and a trailing
 * string into one stream, so that a misaligned read would show up in the values that follow.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.indices.create;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.ResourceAlreadyExistsException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.indices.alias.Alias;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.ActiveShardCount;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.BytesStreamOutput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Settings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentType;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J6: the batch create-index model through the node's transport stream. */
class BatchCreateIndexRequestTest {

    @Test
    void requestRoundTripsThroughTheStream() throws IOException {
        // The source gives settings and a mapping only to logs-1 and an alias only to logs-2, so
        // the per-index maps have to keep both names apart.
        BatchCreateIndexRequest request = new BatchCreateIndexRequest(Set.of("logs-1", "logs-2"))
                .source("{\"settings\": {\"logs-1\": {\"number_of_shards\": 2}},"
                        + " \"mappings\": {\"logs-1\": {\"_doc\": {\"properties\": {\"msg\": {\"type\": \"text\"}}}}},"
                        + " \"aliases\": {\"logs-2\": {\"logs\": {\"routing\": \"r1\"}}}}", XContentType.JSON)
                .cause("api")
                .waitForActiveShards("logs-2", 2);
        BytesStreamOutput out = new BytesStreamOutput();
        request.writeTo(out);
        BatchCreateIndexRequest read = new BatchCreateIndexRequest(out.bytes().streamInput());

        assertEquals("api", read.cause());
        assertEquals(Set.of("logs-1", "logs-2"), read.batchIndexs());
        assertEquals(Settings.builder().put("number_of_shards", 2).build(), read.settings().get("logs-1"));
        // The mapping comes back as a JSON string stored under its type name, and the string still
        // wraps the body in that type name.
        assertEquals(Map.of("_doc", "{\"_doc\":{\"properties\":{\"msg\":{\"type\":\"text\"}}}}"), read.mappings().get("logs-1"));
        Alias alias = read.aliases().get("logs-2").iterator().next();
        // The routing "r1" from the source comes back as the alias's index routing.
        assertEquals("logs r1", alias.name() + " " + alias.indexRouting());
        // The wait-for-active-shards count is kept for each index; here only logs-2 has one.
        assertEquals(ActiveShardCount.from(2), read.waitForActiveShards().get("logs-2"));
        assertEquals(request.mappings(), read.mappings());
        assertEquals(request.settings(), read.settings());
    }

    @Test
    void aSecondMappingOfOneTypeIsRefused() {
        BatchCreateIndexRequest request = new BatchCreateIndexRequest(Set.of("logs-1"))
                .mapping("logs-1", "_doc", Map.of("properties", Map.of()));
        // A second mapping for the same index and type is refused with IllegalStateException
        // instead of replacing the first.
        assertThrows(IllegalStateException.class, () -> request.mapping("logs-1", "_doc", Map.of()));
    }

    @Test
    void exceptionsRoundTripPerIndexAndAggregated() throws IOException {
        // The aggregate itself has a null cause and no index name; each item carries its own cause
        // and index name.
        CreateIndexTaskException aggregate = new CreateIndexTaskException(null, List.of(
                new CreateIndexTaskException(new ResourceAlreadyExistsException("logs-1"), "logs-1"),
                new CreateIndexTaskException(new IllegalArgumentException("bad name"), "LOGS")));
        BytesStreamOutput out = new BytesStreamOutput();
        aggregate.writeTo(out);
        // An empty aggregate and then a plain string are written after the first, so the reads
        // that follow prove that each exception reads exactly the bytes it wrote.
        new CreateIndexTaskException(null, List.of()).writeTo(out);
        out.writeString("next");
        StreamInput in = out.bytes().streamInput();

        CreateIndexTaskException read = new CreateIndexTaskException(in);
        assertNull(read.getIndexName());
        assertEquals("logs-1", read.getItemExceptions().get(0).getIndexName());
        assertEquals("LOGS", read.getItemExceptions().get(1).getIndexName());
        // The cause keeps its concrete class across the stream, not just its message.
        assertEquals(ResourceAlreadyExistsException.class, read.getItemExceptions().get(0).getCause().getClass());
        // an aggregate without items stays one, and what follows it in the stream is intact
        CreateIndexTaskException empty = new CreateIndexTaskException(in);
        assertEquals(List.of(), empty.getItemExceptions());
        assertNull(empty.getIndexName());
        assertEquals("next", in.readString());
    }
}
