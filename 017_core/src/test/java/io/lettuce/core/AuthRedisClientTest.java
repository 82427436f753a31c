/*
 * Starts an in-process Kerberos KDC with a client and a service principal in one keytab, installs
 * a JAAS Configuration for the login contexts "client" and "server", and opens a front socket on
 * loopback. Each connection to the front gets its own thread. That thread answers SASL commands
 * with a GSSAPI SaslServer under the service's subject, records the authorized id, then pipes
 * bytes both ways to redis-server on port 17100. Tests connect either straight to redis-server or
 * through the front. They check a set/get round trip, or that a wrong service principal ends in a
 * RedisAuthException somewhere in the cause chain.
 */
package io.lettuce.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslServer;

import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.auth.AuthenticatedClientOptions;
import io.lettuce.core.auth.RedisAuthException;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J1: the standalone client against the redis-server that .ci/run starts on 127.0.0.1:17100, directly without
 * authentication, and with authentication through a RESP front (below) that speaks the SASL exchange of
 * KerberosAuthenticationClient with a JDK GSSAPI SaslServer, tickets coming from an in-process KDC (Kerby).
 */
class AuthRedisClientTest {

    private static final String REALM = "EXAMPLE.COM";

    private static final String CLIENT_PRINCIPAL = "client@" + REALM;

    /**
     * The host part "localhost" matches the host the SaslServer is created for in serve.
     */
    private static final String SERVICE_PRINCIPAL = "redis/localhost@" + REALM;

    private static final int REDIS_PORT = 17100;

    @TempDir
    static Path dir;

    private static SimpleKdcServer kdc;

    private static Subject serverSubject;

    private static ServerSocket front;

    /**
     * Written by front threads and read by test threads, hence a copy-on-write list.
     */
    private static final List<String> authorizedClients = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startKdcAndFront() throws Exception {
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir.toFile());
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm(REALM);
        // Kerberos traffic uses TCP only, on a port probed free here and set before init.
        kdc.setAllowUdp(false);
        try (ServerSocket free = new ServerSocket(0)) {
            kdc.setKdcTcpPort(free.getLocalPort());
        }
        kdc.init();
        File keytab = dir.resolve("test.keytab").toFile();
        // One keytab holds keys for both principals, and both login contexts read it.
        kdc.createAndExportPrincipals(keytab, CLIENT_PRINCIPAL, SERVICE_PRINCIPAL);
        kdc.start();
        // Points JDK Kerberos at the krb5.conf in the KDC work directory, so both logins find the
        // realm and the KDC.
        System.setProperty("java.security.krb5.conf", dir.resolve("krb5.conf").toString());
        // Login contexts "client" and "server", as a jaas.conf with Krb5LoginModule and the keytab would give.
        Configuration.setConfiguration(new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                boolean client = name.equals("client");
                // Map.of takes key-value pairs in order. Any name other than "client" gets the
                // service principal with isInitiator false, so the "server" login acts as
                // acceptor, and storeKey keeps its key in the subject for the SaslServer.
                Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", keytab.getPath(), "principal",
                        client ? CLIENT_PRINCIPAL : SERVICE_PRINCIPAL, "storeKey", "true", "doNotPrompt", "true",
                        "refreshKrb5Config", "true", "isInitiator", String.valueOf(client));
                return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
            }
        });
        // The service logs in once; every front connection reuses its subject.
        LoginContext server = new LoginContext("server");
        server.login();
        serverSubject = server.getSubject();
        // Backlog 50, bound to the loopback address only.
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(AuthRedisClientTest::acceptConnections);
        // A daemon thread does not keep the JVM alive; closing front in stopKdcAndFront ends the
        // accept loop through an IOException.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @AfterAll
    static void stopKdcAndFront() throws Exception {
        front.close();
        kdc.stop();
        // Removes the installed JAAS configuration and the krb5.conf property, so they do not
        // reach later tests in the same JVM.
        Configuration.setConfiguration(null);
        System.clearProperty("java.security.krb5.conf");
    }

    @Test
    void setsAndGetsWithoutAuthentication() {
        assertEquals("plain", setAndGet(RedisURI.create("127.0.0.1", REDIS_PORT), AuthenticatedClientOptions.create(), "plain"));
    }

    @Test
    void setsAndGetsWithoutAuthenticationOptions() {
        // With null, setOptions is never called, so the client keeps whatever options it has by
        // default.
        assertEquals("bare", setAndGet(RedisURI.create("127.0.0.1", REDIS_PORT), null, "bare"));
    }

    @Test
    void setsAndGetsAfterKerberosAuthentication() {
        RedisURI throughFront = RedisURI.create("127.0.0.1", front.getLocalPort());
        assertEquals("kerberos", setAndGet(throughFront, kerberosOptions(SERVICE_PRINCIPAL), "kerberos"));
        // Holds the authorization id of every exchange the front completed, so CLIENT_PRINCIPAL
        // here shows the Kerberos exchange really ran.
        assertTrue(authorizedClients.contains(CLIENT_PRINCIPAL), authorizedClients.toString());
    }

    @Test
    void wrongServicePrincipalFailsWithRedisAuthException() {
        RedisURI throughFront = RedisURI.create("127.0.0.1", front.getLocalPort());
        RedisException failure = assertThrows(RedisException.class,
                () -> setAndGet(throughFront, kerberosOptions("nosuch/localhost@" + REALM), "never"));
        Throwable cause = failure;
        // The RedisAuthException may be wrapped by connect's own exceptions, so the causes are
        // walked until one matches or the chain ends at null.
        while (cause != null && !(cause instanceof RedisAuthException)) {
            cause = cause.getCause();
        }
        assertTrue(cause instanceof RedisAuthException, failure.toString());
    }

    private static AuthenticatedClientOptions kerberosOptions(String servicePrincipal) {
        return AuthenticatedClientOptions.builder().enableAuthentication().loginContextName("client")
                .serviceKerberosName(servicePrincipal).build();
    }

    private static String setAndGet(RedisURI uri, AuthenticatedClientOptions options, String value) {
        AuthRedisClient client = new AuthRedisClient(uri);
        if (options != null) {
            client.setOptions(options);
        }
        try (StatefulRedisConnection<String, String> connection = client.connect()) {
            connection.sync().set("017:" + value, value);
            return connection.sync().get("017:" + value);
        } finally {
            client.shutdown();
        }
    }

    private static void acceptConnections() {
        try {
            while (true) {
                Socket socket = front.accept();
                // serve blocks for the whole life of a connection, so each one needs its own
                // thread.
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException closed) {
            // the front is closed
        }
    }

    /** Runs the SASL exchange with a GSSAPI SaslServer, then forwards the connection to redis-server. */
    private static void serve(Socket socket) {
        try (Socket client = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            OutputStream out = client.getOutputStream();
            // Creating the SaslServer inside doAs lets GSSAPI use the service key from the server
            // login; "redis" on "localhost" matches SERVICE_PRINCIPAL.
            SaslServer sasl = Subject.doAs(serverSubject, (PrivilegedExceptionAction<SaslServer>) () -> Sasl
                    .createSaslServer("GSSAPI", "redis", "localhost", null, AuthRedisClientTest::authorize));
            // Each round reads one client token and writes one reply, until this side is complete.
            while (!sasl.isComplete()) {
                byte[] token = readSaslCommand(in);
                byte[] answer = Subject.doAs(serverSubject, (PrivilegedExceptionAction<byte[]>) () -> sasl.evaluateResponse(token));
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                DataOutputStream replyData = new DataOutputStream(reply);
                // The status word is 0 once complete and 1 while another token is expected,
                // followed by the answer (empty when null); e.g. a 100-byte final answer goes out
                // as "$104\r\n", four zero bytes, the 100 bytes, then "\r\n".
                replyData.writeInt(sasl.isComplete() ? 0 : 1);
                replyData.write(answer == null ? new byte[0] : answer);
                out.write(("$" + reply.size() + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(reply.toByteArray());
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            // Reached only after the exchange completes; a refused exchange throws out of the loop
            // and the connection is dropped.
            authorizedClients.add(sasl.getAuthorizationID());
            try (Socket redis = new Socket(InetAddress.getLoopbackAddress(), REDIS_PORT)) {
                // Replies from redis-server are copied to the client on this second thread, while
                // the current thread copies client commands to redis-server; once the client stops
                // sending, the try closes the redis socket, which ends the reply copy too.
                Thread replies = new Thread(() -> {
                    try {
                        redis.getInputStream().transferTo(out);
                    } catch (IOException closed) {
                        // either side closed
                    }
                });
                replies.start();
                in.transferTo(redis.getOutputStream());
            }
        } catch (Exception refusedOrClosed) {
            // the connection is dropped
        }
    }

    private static void authorize(Callback[] callbacks) {
        for (Callback callback : callbacks) {
            // Every callback is taken to be an AuthorizeCallback, and access is granted only when
            // the authenticated and requested ids are equal.
            AuthorizeCallback authorize = (AuthorizeCallback) callback;
            authorize.setAuthorized(authorize.getAuthenticationID().equals(authorize.getAuthorizationID()));
        }
    }

    /** Reads one {@code SASL <token>} command: *2, $4, SASL, $n, token. */
    private static byte[] readSaslCommand(DataInputStream in) throws IOException {
        // The three header lines are joined with no separator, so "*2", "$4", "SASL" give
        // "*2$4SASL"; any other command name or arity is refused.
        String command = line(in) + line(in) + line(in);
        if (!command.equals("*2$4SASL")) {
            throw new IOException("not a SASL command: " + command);
        }
        // The fourth line is "$n"; dropping the '$' leaves the token length, e.g. "$0" for an
        // empty first token gives an empty array.
        byte[] token = new byte[Integer.parseInt(line(in).substring(1))];
        in.readFully(token);
        // Consumes the CRLF after the token bytes.
        line(in);
        return token;
    }

    private static String line(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Collects bytes up to '\r'; end of stream before that throws EOFException.
        for (int c = in.read(); c != '\r'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            line.append((char) c);
        }
        // Skips the '\n' that follows '\r' without checking it.
        in.read();
        return line.toString();
    }

}
