/*
 * Adds optional authentication to the cluster client: once AuthenticatedClientOptions are set with
 * authentication enabled, each connection handshake is wrapped so authentication runs before the
 * standard handshake.
 */
package io.lettuce.core;

import io.lettuce.core.auth.AuthenticatedClientOptions;
import io.lettuce.core.cluster.RedisClusterClient;

/**
 * RedisClusterClient with authentication provider support.
 *
 */
public class AuthClusterRedisClient extends RedisClusterClient {

    private AuthenticatedClientOptions authenticationOptions;

    public AuthClusterRedisClient(Iterable<RedisURI> redisURIs) {
        super(null, redisURIs);
    }

    /**
     * This overloads the inherited setOptions rather than overriding it, so only this variant
     * updates the local copy that createHandshake reads.
     */
    public void setOptions(AuthenticatedClientOptions options) {
        super.setOptions(options);
        this.authenticationOptions = options;
    }

    @Override
    protected RedisHandshake createHandshake(ConnectionState state) {
        // Reads authenticationOptions; without them the plain handshake is used.
        RedisHandshake redisHandshake = super.createHandshake(state);
        // A non-null options object still yields the plain handshake when it was built without
        // enableAuthentication().
        return authenticationOptions != null && authenticationOptions.isAuthenticationEnabled() ? new AuthRedisHandshakeWrapper(redisHandshake,
                authenticationOptions) : redisHandshake;
    }

}
