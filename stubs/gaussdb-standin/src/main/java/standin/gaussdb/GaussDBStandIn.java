/*
 * Stand-in for a GaussDB server, the host of 007_com's `gaussdb` table connector in tests and runs. It is not
 * GaussDB: a PostgreSQL-protocol front on 127.0.0.1 that passes every message on to a real PostgreSQL server and
 * answers by itself only the two session settings GaussDB has and PostgreSQL refuses
 * (`set enable_force_vector_engine=on`, `set query_dop=1`): they are accepted and have no effect.
 * Start: java GaussDBStandIn.java <listen port> <postgresql host> <postgresql port>
 */
package standin.gaussdb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class GaussDBStandIn {
    private static final Pattern GAUSSDB_ONLY_SET =
            Pattern.compile("(?is)\\s*set\\s+(enable_force_vector_engine|query_dop)\\s*(=|\\s+to\\s+)\\s*\\w+\\s*;?\\s*");
    private static final int SSL_REQUEST = 80877103;
    private static final int GSS_ENCRYPTION_REQUEST = 80877104;

    private final Socket client;
    private final Socket server;
    private final OutputStream toClient;
    /** Transaction status of the server's last ReadyForQuery, repeated in the answers of the stand-in. */
    private volatile byte transactionStatus = 'I';

    private GaussDBStandIn(Socket client, Socket server) throws IOException {
        this.client = client;
        this.server = server;
        this.toClient = client.getOutputStream();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String serverHost = args[1];
        int serverPort = Integer.parseInt(args[2]);
        try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                Socket client = listener.accept();
                new Thread(() -> {
                    try (Socket c = client; Socket s = new Socket(serverHost, serverPort)) {
                        new GaussDBStandIn(c, s).relay();
                    } catch (IOException e) {
                        // the client or the server closed the connection
                    }
                }).start();
            }
        }
    }

    private void relay() throws IOException {
        DataInputStream fromClient = new DataInputStream(client.getInputStream());
        OutputStream toServer = server.getOutputStream();
        // Startup phase: untyped messages. Encryption is declined, so the rest of the session is plain.
        while (true) {
            byte[] startup = new byte[fromClient.readInt() - 4];
            fromClient.readFully(startup);
            int code = ByteBuffer.wrap(startup).getInt();
            if (code != SSL_REQUEST && code != GSS_ENCRYPTION_REQUEST) {
                toServer.write(ByteBuffer.allocate(4 + startup.length).putInt(4 + startup.length).put(startup).array());
                break;
            }
            toClient.write('N');
        }
        Thread fromServer = new Thread(this::relayServerMessages);
        fromServer.setDaemon(true);
        fromServer.start();

        boolean atGroupStart = true;
        boolean answering = false;
        ByteBuffer answers = ByteBuffer.allocate(1024);
        while (true) {
            byte type = fromClient.readByte();
            byte[] body = new byte[fromClient.readInt() - 4];
            fromClient.readFully(body);
            if (answering) {
                // The rest of an extended-protocol group that began with a GaussDB-only SET, up to its Sync.
                switch (type) {
                    case 'B': answers.put(message('2', new byte[0])); break;
                    case 'D':
                        if (body[0] == 'S') {
                            answers.put(message('t', new byte[2]));
                        }
                        answers.put(message('n', new byte[0]));
                        break;
                    case 'E': answers.put(message('C', cString("SET"))); break;
                    case 'C': answers.put(message('3', new byte[0])); break;
                    case 'H': break;
                    case 'S':
                        answers.put(message('Z', new byte[] {transactionStatus}));
                        answering = false;
                        atGroupStart = true;
                        break;
                    default:
                        throw new IOException("message '" + (char) type + "' in a group of a GaussDB-only SET");
                }
                if (type == 'H' || type == 'S') {
                    answers.flip();
                    writeToClient(answers.array(), answers.limit());
                    answers.clear();
                }
                continue;
            }
            if (atGroupStart && type == 'Q' && isGaussDBOnlySet(body, 0)) {
                ByteBuffer reply = ByteBuffer.allocate(64).put(message('C', cString("SET")))
                        .put(message('Z', new byte[] {transactionStatus}));
                writeToClient(reply.array(), reply.position());
                continue;
            }
            if (atGroupStart && type == 'P' && isGaussDBOnlySet(body, indexAfterCString(body, 0))) {
                answering = true;
                answers.put(message('1', new byte[0]));
                continue;
            }
            toServer.write(ByteBuffer.allocate(5 + body.length).put(type).putInt(4 + body.length).put(body).array());
            if (type == 'X') {
                return;
            }
            // A group ends with Sync (extended protocol), a simple Query, or the end of a COPY from the client.
            atGroupStart = type == 'S' || type == 'Q' || type == 'c' || type == 'f';
        }
    }

    private void relayServerMessages() {
        try {
            DataInputStream fromServer = new DataInputStream(server.getInputStream());
            while (true) {
                byte type = fromServer.readByte();
                int length = fromServer.readInt();
                byte[] whole = new byte[1 + length];
                ByteBuffer.wrap(whole).put(type).putInt(length);
                fromServer.readFully(whole, 5, length - 4);
                if (type == 'Z') {
                    transactionStatus = whole[5];
                }
                writeToClient(whole, whole.length);
            }
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private synchronized void writeToClient(byte[] bytes, int length) throws IOException {
        toClient.write(bytes, 0, length);
        toClient.flush();
    }

    private static boolean isGaussDBOnlySet(byte[] body, int start) {
        String sql = new String(body, start, indexAfterCString(body, start) - 1 - start, StandardCharsets.UTF_8);
        return GAUSSDB_ONLY_SET.matcher(sql).matches();
    }

    private static int indexAfterCString(byte[] body, int start) {
        int end = start;
        while (body[end] != 0) {
            end++;
        }
        return end + 1;
    }

    private static byte[] cString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(bytes.length + 1).put(bytes).array();
    }

    private static byte[] message(char type, byte[] body) {
        return ByteBuffer.allocate(5 + body.length).put((byte) type).putInt(4 + body.length).put(body).array();
    }
}
