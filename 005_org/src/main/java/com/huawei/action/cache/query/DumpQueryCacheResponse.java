/*
 * Collects the per-node dump results of the action and renders them as JSON. When reading from the
 * stream, it rejects lists with more than one node status. toXContent prints either an empty
 * object or the single node's status, never a list.
 */
package com.huawei.action.cache.query;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.FailedNodeException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.nodes.BaseNodesResponse;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.cluster.ClusterName;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamOutput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContent;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContentObject;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentBuilder;

public class DumpQueryCacheResponse extends BaseNodesResponse<DumpStatus> implements ToXContentObject {
    public DumpQueryCacheResponse(StreamInput in) throws IOException {
        super(in);
    }

    public DumpQueryCacheResponse(ClusterName clusterName, List<DumpStatus> nodes, List<FailedNodeException> failures) {
        super(clusterName, nodes, failures);
    }

    @Override
    protected List<DumpStatus> readNodesFrom(StreamInput in) throws IOException {
        // When more than one status arrives, this throws with the node names joined, for example
        // "should only operate such action on a single node, got n1, n2".
        final List<DumpStatus> singleNodeRes = in.readList(DumpStatus::new);
        if (singleNodeRes.size() > 1) {
            throw new IllegalStateException("should only operate such action on a single node, got " +
                singleNodeRes.stream().map(dumpStatus -> dumpStatus.getNode().getName()).collect(Collectors.joining(", ")));
        }
        return singleNodeRes;
    }

    @Override
    protected void writeNodesTo(StreamOutput out, List<DumpStatus> nodes) throws IOException {
        // Writes the list in the form that readList in readNodesFrom expects.
        out.writeList(nodes);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        List<DumpStatus> dumpStatuses = getNodes();
        if (dumpStatuses.size() == 0) {
            builder.startObject();
            // if no node found to dump, output an empty object
            builder.endObject();
            return builder;
        } else {
            // Any statuses after the first are ignored, and the output is that node's own object.
            return getNodes().get(0).toXContent(builder, params);
        }
    }
}
