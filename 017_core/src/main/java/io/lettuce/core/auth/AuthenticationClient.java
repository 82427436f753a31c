/*
 * Defines one asynchronous authentication step run on a Netty channel, plus a factory that picks
 * the implementation from the options.
 */
package io.lettuce.core.auth;

import io.lettuce.core.auth.kerberos.KerberosAuthenticationClient;
import io.netty.channel.Channel;

import java.util.concurrent.CompletionStage;

public interface AuthenticationClient {

    static AuthenticationClient create(AuthenticatedClientOptions authOptions) {
        // The factory always returns the Kerberos implementation, whatever the options contain.
        return new KerberosAuthenticationClient(authOptions);
    }

    CompletionStage<Void> authenticateAsync(Channel channel);

}
