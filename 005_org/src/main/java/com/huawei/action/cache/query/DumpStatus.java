/*
 * Holds one node's dump result, the node and the dump file name, and serializes it as a stream
 * message and as a JSON object.
 */
package com.huawei.action.cache.query;

import java.io.IOException;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.nodes.BaseNodeResponse;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.cluster.node.DiscoveryNode;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamOutput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContent;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContentObject;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * Status of dump query cache on a single node
 */
public class DumpStatus extends BaseNodeResponse implements ToXContentObject {


    private final String dumpFileName;

    public DumpStatus(StreamInput in) throws IOException {
        super(in);
        // The file name follows the base node fields, matching the order in writeTo.
        dumpFileName = in.readString();
    }

    public DumpStatus(DiscoveryNode node, String dumpFileName) {
        super(node);
        this.dumpFileName = dumpFileName;
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        super.writeTo(out);
        out.writeString(dumpFileName);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject();
        // Produces an object such as {"node_name": "n1", "file_name": "<name returned by the
        // service>"}.
        builder.field("node_name", this.getNode().getName());
        builder.field("file_name", this.dumpFileName);
        builder.endObject();
        return builder;
    }

}
