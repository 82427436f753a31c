/*
 * Adds optional authentication to the standalone client: when AuthenticatedClientOptions with
 * authentication enabled are set, each connection handshake is wrapped so authentication completes
 * first.
 */
package io.lettuce.core;

import io.lettuce.core.auth.AuthenticatedClientOptions;

/**
 * RedisClient with authentication provider support.
 *
 */
public class AuthRedisClient extends RedisClient {

    private AuthenticatedClientOptions authenticationOptions;

    public AuthRedisClient() {
        // The client starts from a default-constructed RedisURI.
        super(null, new RedisURI());
    }

    public AuthRedisClient(RedisURI redisUri) {
        super(null, redisUri);
    }

    /**
     * This overload takes only the authentication options type, so setting plain ClientOptions
     * through the base method never enables the wrapper.
     */
    public void setOptions(AuthenticatedClientOptions options) {
        super.setOptions(options);
        this.authenticationOptions = options;
    }

    @Override
    protected RedisHandshake createHandshake(ConnectionState state) {
        // Reads authenticationOptions; if the authentication setOptions was not called, the plain handshake is used.
        RedisHandshake redisHandshake = super.createHandshake(state);
        return authenticationOptions != null && authenticationOptions.isAuthenticationEnabled() ? new AuthRedisHandshakeWrapper(redisHandshake,
                authenticationOptions) : redisHandshake;
    }

}
