package io.lettuce.core.auth.kerberos;

import io.lettuce.core.auth.AuthenticatedClientOptions;
import io.lettuce.core.auth.AuthenticationClient;
import io.lettuce.core.auth.RedisAuthException;
import io.lettuce.core.auth.handshake.SaslHandshakeHandler;
import io.lettuce.core.codec.ByteArrayCodec;
import io.lettuce.core.output.ByteArrayOutput;
import io.lettuce.core.protocol.AsyncCommand;
import io.lettuce.core.protocol.Command;
import io.lettuce.core.protocol.CommandArgs;
import io.lettuce.core.protocol.ProtocolKeyword;
import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedActionException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * Kerberos authentication of a new connection: a JAAS login with the options' login context, then a SASL/GSSAPI
 * exchange with the options' service over the connection's channel, before the Redis handshake.
 * <p>
 * On the wire, each client token is sent as the command {@code SASL <token>}, the token a bulk string (empty for none).
 * The server answers with a bulk string whose first 4 bytes are a status word (a big-endian int: 0 when the server is
 * done, 1 when it expects another token) followed by its own token, or with an error reply when it refuses. The
 * exchange ends once the client is complete and the server is done.
 */
public class KerberosAuthenticationClient implements AuthenticationClient {

    private static final String MECHANISM = "GSSAPI";

    private static final int SERVER_DONE = 0;

    private static final ProtocolKeyword SASL = new ProtocolKeyword() {

        @Override
        public byte[] getBytes() {
            return name().getBytes(StandardCharsets.US_ASCII);
        }

        @Override
        public String name() {
            return "SASL";
        }

    };

    private final AuthenticatedClientOptions options;

    public KerberosAuthenticationClient(AuthenticatedClientOptions options) {
        this.options = options;
    }

    @Override
    public CompletionStage<Void> authenticateAsync(Channel channel) {
        CompletableFuture<Void> authenticated = new CompletableFuture<>();
        // The login and the first token call the KDC, so they run off the channel's event loop.
        CompletableFuture.runAsync(() -> {
            try {
                LoginContext loginContext = new LoginContext(options.getLoginContextName());
                loginContext.login();
                SaslClient saslClient = createSaslClient(channel);
                exchange(channel, loginContext.getSubject(), saslClient, new SaslHandshakeHandler(saslClient), new byte[0],
                        authenticated);
            } catch (Exception e) {
                // Failed on the event loop, like every later round: lettuce's handshake handler closes the channel
                // and expects this failure before the channel's inactive event.
                channel.eventLoop().execute(() -> fail(authenticated, e));
            }
        });
        return authenticated;
    }

    private SaslClient createSaslClient(Channel channel) throws SaslException {
        if (options.useNativeJgss()) {
            System.setProperty("sun.security.jgss.native", "true");
        }
        KerberosName service = options.getServiceKerberosName();
        // A name without a host part names the service on the host this channel is connected to.
        String host = service.getHostName() != null ? service.getHostName()
                : ((InetSocketAddress) channel.remoteAddress()).getHostString();
        return Sasl.createSaslClient(new String[] { MECHANISM }, null, service.getServiceName(), host, null, null);
    }

    /**
     * One round: evaluate the server's last reply, send the resulting token and go on with the server's answer.
     */
    private void exchange(Channel channel, Subject subject, SaslClient saslClient, SaslHandshakeHandler handler,
            byte[] challenge, CompletableFuture<Void> authenticated) throws PrivilegedActionException {
        byte[] token = handler.evaluateChallenge(subject, challenge);
        AsyncCommand<byte[], byte[], byte[]> command = new AsyncCommand<>(new Command<>(SASL,
                new ByteArrayOutput<>(ByteArrayCodec.INSTANCE), new CommandArgs<>(ByteArrayCodec.INSTANCE).add(token)));
        channel.writeAndFlush(command).addListener(written -> {
            if (!written.isSuccess()) {
                command.completeExceptionally(written.cause());
            }
        });
        command.whenComplete((reply, error) -> {
            try {
                if (error != null) {
                    fail(authenticated, error);
                } else if (saslClient.isComplete() && ByteBuffer.wrap(reply).getInt() == SERVER_DONE) {
                    authenticated.complete(null);
                } else {
                    exchange(channel, subject, saslClient, handler, reply, authenticated);
                }
            } catch (Exception e) {
                fail(authenticated, e);
            }
        });
    }

    private void fail(CompletableFuture<Void> authenticated, Throwable cause) {
        authenticated.completeExceptionally(
                new RedisAuthException("Kerberos authentication with " + options.getServiceKerberosName() + " failed", cause));
    }

}
