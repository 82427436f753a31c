/*
 * Exposes a POST REST endpoint that asks one named data node to dump the query strings held in its
 * query cache. The route's node_name path segment is split on commas and must yield exactly one
 * node, or the request is rejected before anything is sent. The single node id is put on a
 * DumpQueryCacheRequest and executed through the node client, and the transport response is
 * rendered as the body of a 200 reply.
 */
package com.huawei.rest.action.cache.query;

import com.huawei.action.cache.query.DumpQueryCacheAction;
import com.huawei.action.cache.query.DumpQueryCacheRequest;
import com.huawei.action.cache.query.DumpQueryCacheResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.client.node.NodeClient;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.Strings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentBuilder;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.rest.BaseRestHandler;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.rest.BytesRestResponse;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.rest.RestRequest;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.rest.RestResponse;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.rest.RestStatus;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.rest.action.RestBuilderListener;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestDumpQueryCacheAction extends BaseRestHandler {
    /**
     * The {node_name} placeholder is filled from the path and read back through
     * request.param("node_name") in prepareRequest.
     */
    private static final String PATH = "/_dump/cached_queries/{node_name}";
    private static final Logger logger = LogManager.getLogger(RestDumpQueryCacheAction.class);
    /**
     * Declares node_name as a parameter used while building the response, so the base handler does
     * not count it as an unconsumed request parameter.
     */
    private static final Set<String> RESPONSE_PARAMS = Collections.unmodifiableSet(new HashSet<>(
            Collections.singletonList("node_name")));

    @Override
    public List<Route> routes() {
        return Collections.singletonList(new Route(RestRequest.Method.POST, PATH));
    }

    @Override
    public String getName() {
        return "dump_cached_queries_action";
    }

    @Override
    protected Set<String> responseParams() {
        return RESPONSE_PARAMS;
    }

    @Override
    protected RestChannelConsumer prepareRequest(final RestRequest request, final NodeClient client) throws IOException {
        final String nodeName = request.param("node_name");

        if (nodeName == null) {
            throw new IllegalArgumentException("node_name is required for dump cached queries action");
        }
        // Empty tokens are dropped, so "node1," gives one node and passes, while "node1,node2"
        // gives two and is rejected with both names in the message.
        final String[] nodes = Strings.tokenizeToStringArray(nodeName, ",");
        if (nodes.length != 1) {
            throw new IllegalArgumentException("dump cached queries can only be targeted to a single data node, targeting at multiple nodes " + Arrays.toString(nodes));
        }
        DumpQueryCacheRequest dumpQueryCacheRequest = new DumpQueryCacheRequest();
        dumpQueryCacheRequest.nodesIds(nodes);
        logger.trace("RestDumpQueryCacheAction has been prepared");
        // The returned consumer runs only once the channel is ready; the listener turns the
        // transport response into the REST body, and failures go through the listener's own error
        // handling.
        return channel -> client.execute(DumpQueryCacheAction.INSTANCE, dumpQueryCacheRequest, new RestBuilderListener<DumpQueryCacheResponse>(channel) {
            @Override
            public RestResponse buildResponse(DumpQueryCacheResponse dumpQueryCacheResponse, XContentBuilder builder) throws Exception {
                // The builder is switched to pretty output with a trailing line feed only when the
                // request has no pretty parameter.
                if (!request.hasParam("pretty")) {
                    builder.prettyPrint().lfAtEnd();
                }
                dumpQueryCacheResponse.toXContent(builder, request);
                return new BytesRestResponse(RestStatus.OK, builder);
            }
        });
    }
}
