/*
 * Defines the cluster action that asks one node to dump its cached queries to a file and report
 * that file's name. The nested TransportAction fans the nodes request out to the selected nodes,
 * runs nodeOperation on each, and gathers each node's DumpStatus together with the per-node
 * failures into a DumpQueryCacheResponse. The dumping itself is done by the DumpQueryCacheService
 * held by IndicesService; this class only checks that the local node is a data node, calls it, and
 * wraps the returned file name.
 */
package com.huawei.action.cache.query;

import com.huawei.search.DumpQueryCacheService;

import java.io.IOException;
import java.util.List;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.ActionType;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.FailedNodeException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.ActionFilters;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.nodes.TransportNodesAction;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.cluster.service.ClusterService;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.inject.Inject;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.Writeable;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.indices.IndicesService;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.threadpool.ThreadPool;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.transport.TransportService;

public final class DumpQueryCacheAction extends ActionType<DumpQueryCacheResponse> {
    /**
     * Shared singleton that callers use to execute the action; NAME is the key under which the
     * transport handler is registered.
     */
    public static final DumpQueryCacheAction INSTANCE = new DumpQueryCacheAction();
    public static final String NAME = "cluster:admin/indices/cache/dump";

    private DumpQueryCacheAction() {
        super(NAME, DumpQueryCacheResponse::new);
    }

    @Override
    public Writeable.Reader<DumpQueryCacheResponse> getResponseReader() {
        // Returns the same constructor reference handed to super, so responses are read back
        // through DumpQueryCacheResponse(StreamInput).
        return DumpQueryCacheResponse::new;
    }


    public static class TransportAction extends
        TransportNodesAction<DumpQueryCacheRequest, DumpQueryCacheResponse, DumpQueryCacheRequest.NodeDumpQueryCacheRequest, DumpStatus> {
        private final DumpQueryCacheService dumpQueryCacheService;

        @Inject
        public TransportAction(
                               ThreadPool threadPool, ClusterService clusterService, TransportService transportService,
                               ActionFilters actionFilters, IndicesService indicesService) {
            super(
                NAME, threadPool, clusterService, transportService, actionFilters, DumpQueryCacheRequest::new,
                DumpQueryCacheRequest.NodeDumpQueryCacheRequest::new, "cache_generator", DumpStatus.class);
            // The service is fetched once at construction and reused by every nodeOperation call.
            dumpQueryCacheService = indicesService.getDumpQueryCacheService();
        }

        @Override
        protected DumpQueryCacheResponse newResponse(DumpQueryCacheRequest request,
            List<DumpStatus> dumpStatuses, List<FailedNodeException> failures) {
            // Puts the cluster name, the successful node statuses and the failed nodes into one
            // response.
            return new DumpQueryCacheResponse(clusterService.getClusterName(), dumpStatuses, failures);
        }

        @Override
        protected DumpQueryCacheRequest.NodeDumpQueryCacheRequest newNodeRequest(DumpQueryCacheRequest request) {
            return new DumpQueryCacheRequest.NodeDumpQueryCacheRequest(request);
        }

        @Override
        protected DumpStatus newNodeResponse(StreamInput in) throws IOException {
            return new DumpStatus(in);
        }

        @Override
        protected DumpStatus nodeOperation(DumpQueryCacheRequest.NodeDumpQueryCacheRequest request) {
            // Only data nodes can dump, so any other node throws and is reported as a failure for
            // that node.
            if (!transportService.getLocalNode().isDataNode()) {
                throw new IllegalArgumentException("Only data node can dump cached queries, requesting cache dump on non-data node " + transportService.getLocalNode().getName());
            }
            // The service writes the dump and returns the file's name, which is sent back in the
            // node's status.
            String dumpFileName = dumpQueryCacheService.dumpLocalCacheQueries();
            return new DumpStatus(transportService.getLocalNode(), dumpFileName);
        }
    }
}
