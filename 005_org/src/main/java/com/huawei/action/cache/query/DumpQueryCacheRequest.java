/*
 * Carries the target node ids for a cache dump, and validation rejects any request that does not
 * name exactly one node. The nested per-node request wraps the whole nodes request, so each node
 * receives the original ids over the wire.
 */
package com.huawei.action.cache.query;

import java.io.IOException;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.ActionRequestValidationException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.ValidateActions;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.nodes.BaseNodeRequest;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.nodes.BaseNodesRequest;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamOutput;

public class DumpQueryCacheRequest extends BaseNodesRequest<DumpQueryCacheRequest> {

    /**
     * Deserializing constructor; it reads the node ids written by the base class.
     */
    public DumpQueryCacheRequest(StreamInput in) throws IOException {
        super(in);
    }

    public DumpQueryCacheRequest(String... nodesIds) {
        super(nodesIds);
    }

    @Override
    public ActionRequestValidationException validate() {
        ActionRequestValidationException validationException = null;
        // Exactly one id is allowed: calling it with no ids or with the two ids "a", "b" gives
        // length 0 or 2, and both fail validation.
        if (nodesIds().length != 1) {
            validationException = ValidateActions.addValidationError(
                "Dump cache request require only exactly one target node with nodes params", null);
        }
        return validationException;
    }

    /**
     * Per-node message that carries the full nodes request to each target node.
     */
    public static class NodeDumpQueryCacheRequest extends BaseNodeRequest {

        DumpQueryCacheRequest request;

        public NodeDumpQueryCacheRequest(StreamInput in) throws IOException {
            super(in);
            // Reads the base fields first and then the wrapped request, the same order that
            // writeTo writes them.
            request = new DumpQueryCacheRequest(in);
        }

        public NodeDumpQueryCacheRequest(DumpQueryCacheRequest request) {
            this.request = request;
        }

        @Override
        public void writeTo(StreamOutput out) throws IOException {
            super.writeTo(out);
            request.writeTo(out);
        }
    }
}
