/*
 * Decorates an existing handshake: initialize authenticates on the channel first and then runs the
 * wrapped handshake. Protocol version queries are answered by the wrapped handshake, so callers
 * see its negotiated state.
 */
package io.lettuce.core;

import io.lettuce.core.auth.AuthenticatedClientOptions;
import io.lettuce.core.auth.AuthenticationClient;
import io.lettuce.core.protocol.ProtocolVersion;
import io.netty.channel.Channel;

import java.util.concurrent.CompletionStage;

public class AuthRedisHandshakeWrapper extends RedisHandshake {

    private final RedisHandshake delegate;

    private final AuthenticationClient authClient;

    public AuthRedisHandshakeWrapper(RedisHandshake delegate, AuthenticationClient authClient) {
        // The base handshake gets empty arguments; the overridden methods below use delegate
        // instead of that state.
        super(null, false, null);
        this.delegate = delegate;
        this.authClient = authClient;
    }

    public AuthRedisHandshakeWrapper(RedisHandshake delegate, AuthenticatedClientOptions authOptions) {
        this(delegate, AuthenticationClient.create(authOptions));
    }

    @Override
    public CompletionStage<Void> initialize(Channel channel) {
        // thenCompose starts delegate.initialize only after authentication completes normally. A
        // failed authentication fails the returned stage, and the delegate never runs.
        return authClient.authenticateAsync(channel).thenCompose(ignore -> delegate.initialize(channel));
    }

    @Override
    public ProtocolVersion getRequestedProtocolVersion() {
        return delegate.getRequestedProtocolVersion();
    }

    @Override
    public ProtocolVersion getNegotiatedProtocolVersion() {
        return delegate.getNegotiatedProtocolVersion();
    }

}
