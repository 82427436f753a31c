package com.huawei.flink.runtime.rest.handler.cluster;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.huawei.flink.runtime.util.SecurityOptions;

import org.apache.flink.api.common.time.Time;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RestOptions;
import org.apache.flink.runtime.rest.RestServerEndpoint;
import org.apache.flink.runtime.rest.handler.RestHandlerSpecification;
import org.apache.flink.runtime.webmonitor.TestingRestfulGateway;
import org.apache.flink.shaded.netty4.io.netty.channel.ChannelInboundHandler;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J2: GET /cluster/logout on a REST endpoint on 127.0.0.1 answers the configured logout URL. */
class ClusterLogoutHandlerTest {

	/** A REST endpoint that serves the logout handler only. */
	private static final class LogoutEndpoint extends RestServerEndpoint {
		private final Configuration configuration;

		LogoutEndpoint(Configuration configuration) throws Exception {
			super(configuration);
			// The handler reads the logout URL from this configuration, so it is the same object
			// the test filled in.
			this.configuration = configuration;
		}

		@Override
		protected List<Tuple2<RestHandlerSpecification, ChannelInboundHandler>> initializeHandlers(
				CompletableFuture<String> localAddressFuture) {
			// The gateway retriever returns a ready testing gateway, and the 10 s timeout bounds
			// how long the handler waits for it.
			ClusterLogoutHandler handler = new ClusterLogoutHandler(
					() -> CompletableFuture.completedFuture(new TestingRestfulGateway.Builder().build()),
					Time.seconds(10), Collections.emptyMap(), ClusterLogoutHeaders.getInstance(), configuration);
			// The headers object is the handler's specification, so the endpoint routes GET
			// /cluster/logout to this handler.
			return Collections.singletonList(Tuple2.of(ClusterLogoutHeaders.getInstance(), handler));
		}

		@Override
		protected void startInternal() {
		}
	}

	private static HttpResponse<String> getLogout(Configuration configuration) throws Exception {
		configuration.set(RestOptions.BIND_ADDRESS, "127.0.0.1");
		configuration.set(RestOptions.ADDRESS, "127.0.0.1");
		// Port 0 lets the operating system choose a free port; getRestBaseUrl() reports the port
		// actually bound.
		configuration.set(RestOptions.BIND_PORT, "0");
		LogoutEndpoint endpoint = new LogoutEndpoint(configuration);
		endpoint.start();
		try {
			return HttpClient.newHttpClient().send(
					HttpRequest.newBuilder(URI.create(endpoint.getRestBaseUrl() + ClusterLogoutHeaders.URL)).GET().build(),
					HttpResponse.BodyHandlers.ofString());
		} finally {
			// Closed in finally so that a failed request still releases the port and the server
			// threads before the next test.
			endpoint.closeAsync().get();
		}
	}

	@Test
	void answersTheConfiguredLogoutUrl() throws Exception {
		Configuration configuration = new Configuration();
		configuration.set(SecurityOptions.LOGOUT_URL, "https://sso.example.org/logout");
		HttpResponse<String> response = getLogout(configuration);
		assertEquals(200, response.statusCode());
		// The body is the JSON form of the response class, with the configured URL as its only
		// field.
		assertEquals("{\"logoutUrl\":\"https://sso.example.org/logout\"}", response.body());
	}

	@Test
	void unsetLogoutUrlAnswersAnError() throws Exception {
		HttpResponse<String> response = getLogout(new Configuration());
		assertEquals(500, response.statusCode());
		// Flink's error responses put their messages under "errors"; the body is passed as the
		// failure message so that it shows up if the check fails.
		assertTrue(response.body().contains("errors"), response.body());
	}
}
