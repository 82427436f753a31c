/*
 * Answers a REST request with a logout URL that is read once from the configuration when the
 * handler is built. The request body and the gateway are never used. Each call gets back an
 * already completed future.
 */
package com.huawei.flink.runtime.rest.handler.cluster;

import com.huawei.flink.runtime.rest.handler.legacy.messages.ClusterLogoutWithLogoutUrl;
import com.huawei.flink.runtime.util.SecurityOptions;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import org.apache.flink.api.common.time.Time;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.rest.handler.AbstractRestHandler;
import org.apache.flink.runtime.rest.handler.HandlerRequest;
import org.apache.flink.runtime.rest.messages.EmptyMessageParameters;
import org.apache.flink.runtime.rest.messages.EmptyRequestBody;
import org.apache.flink.runtime.rest.messages.MessageHeaders;
import org.apache.flink.runtime.webmonitor.RestfulGateway;
import org.apache.flink.runtime.webmonitor.retriever.GatewayRetriever;

public class ClusterLogoutHandler extends AbstractRestHandler<RestfulGateway, EmptyRequestBody, ClusterLogoutWithLogoutUrl, EmptyMessageParameters> {
    private final String logoutUrl;

    public ClusterLogoutHandler(GatewayRetriever<? extends RestfulGateway> leaderRetriever, Time timeout,
                                Map<String, String> responseHeaders,
                                MessageHeaders<EmptyRequestBody, ClusterLogoutWithLogoutUrl, EmptyMessageParameters> messageHeaders, Configuration configuration) {
        super(leaderRetriever, timeout, responseHeaders, messageHeaders);
        // The option has no default value, so the key must be set. The response body rejects a
        // null URL, so without it every request fails.
        logoutUrl = configuration.getString(SecurityOptions.LOGOUT_URL);
    }

    @Override
    public CompletableFuture<ClusterLogoutWithLogoutUrl> handleRequest(@Nonnull HandlerRequest<EmptyRequestBody> request,
                                                                       @Nonnull RestfulGateway gateway){
        // No gateway call is made, so the timeout given to the superclass never applies here. Each
        // request gets a new response object that wraps the same string.
        return CompletableFuture.completedFuture(new ClusterLogoutWithLogoutUrl(logoutUrl));
    }
}
