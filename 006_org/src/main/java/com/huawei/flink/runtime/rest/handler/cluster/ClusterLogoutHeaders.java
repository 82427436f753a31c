/*
 * Describes the REST call that the cluster logout handler serves: a GET on /cluster/logout with no
 * request body and no path or query parameters. A successful call answers 200 with a body that
 * carries the logout URL. A single shared instance is handed out by getInstance(), and the
 * endpoint registers the handler under it, so these headers are what route requests to that
 * handler.
 */
package com.huawei.flink.runtime.rest.handler.cluster;

import com.huawei.flink.runtime.rest.handler.legacy.messages.ClusterLogoutWithLogoutUrl;

import org.apache.flink.runtime.rest.HttpMethodWrapper;
import org.apache.flink.runtime.rest.messages.EmptyMessageParameters;
import org.apache.flink.runtime.rest.messages.EmptyRequestBody;
import org.apache.flink.runtime.rest.messages.RuntimeMessageHeaders;
import org.apache.flink.shaded.netty4.io.netty.handler.codec.http.HttpResponseStatus;

/**
 * Message headers of {@link ClusterLogoutHandler}: GET /cluster/logout answers the logout URL.
 */
public final class ClusterLogoutHeaders
        implements RuntimeMessageHeaders<EmptyRequestBody, ClusterLogoutWithLogoutUrl, EmptyMessageParameters> {

    /**
     * Created once when the class loads; the private constructor makes this the only instance.
     */
    private static final ClusterLogoutHeaders INSTANCE = new ClusterLogoutHeaders();

    /**
     * Public, so that callers such as the test build the request path from the same constant the
     * endpoint routes on.
     */
    public static final String URL = "/cluster/logout";

    private ClusterLogoutHeaders() {
    }

    public static ClusterLogoutHeaders getInstance() {
        return INSTANCE;
    }

    @Override
    public Class<EmptyRequestBody> getRequestClass() {
        return EmptyRequestBody.class;
    }

    @Override
    public Class<ClusterLogoutWithLogoutUrl> getResponseClass() {
        return ClusterLogoutWithLogoutUrl.class;
    }

    @Override
    public HttpResponseStatus getResponseStatusCode() {
        // This is the status of a successful answer only; when the logout URL is unset, the call
        // answers 500 with an error body.
        return HttpResponseStatus.OK;
    }

    @Override
    public EmptyMessageParameters getUnresolvedMessageParameters() {
        return EmptyMessageParameters.getInstance();
    }

    @Override
    public HttpMethodWrapper getHttpMethod() {
        return HttpMethodWrapper.GET;
    }

    @Override
    public String getTargetRestEndpointURL() {
        return URL;
    }

    @Override
    public String getDescription() {
        return "Returns the URL that logs the user out of the cluster.";
    }

    @Override
    public String operationId() {
        // Identifies this call in the generated description of the REST API.
        return "getClusterLogoutUrl";
    }
}
