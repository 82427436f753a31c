/*
 * Accepts loopback connections on daemon threads and reads each request into an in-memory
 * exchange. It writes the whole response only when the handler closes that exchange, unlike the
 * JDK's HttpServer, which streams it.
 */
package standin.odps;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in part: a small HTTP/1.1 server (keep-alive, chunked or sized request bodies) that hands
 * each request to the stand-in's handler as an {@link HttpExchange}. It sends header names in lower
 * case, as the service does: the SDK looks its tunnel headers (e.g. {@code odps-tunnel-slot-num})
 * up by their exact lower-case names, which the JDK's HttpServer would capitalize.
 */
final class HttpFront implements Closeable {

    private final ServerSocket socket;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "odps-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    HttpFront(HttpHandler handler) throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        threads.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    threads.execute(() -> serve(connection, handler));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        threads.shutdownNow();
    }

    private static void serve(Socket connection, HttpHandler handler) {
        try (Socket open = connection) {
            InputStream in = new BufferedInputStream(open.getInputStream());
            for (String request = line(in); request != null && !request.isEmpty(); request = line(in)) {
                Headers headers = new Headers();
                for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
                    int colon = header.indexOf(':');
                    headers.add(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
                byte[] body;
                if ("chunked".equalsIgnoreCase(headers.getFirst("Transfer-Encoding"))) {
                    ByteArrayOutputStream chunks = new ByteArrayOutputStream();
                    for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                            size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                        chunks.write(in.readNBytes(size));
                        line(in);
                    }
                    while (!line(in).isEmpty()) {
                        // trailers
                    }
                    body = chunks.toByteArray();
                } else {
                    String length = headers.getFirst("Content-Length");
                    body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
                }
                String[] parts = request.split(" ");
                Exchange exchange = new Exchange(parts[0], URI.create(parts[1]), headers, body, open);
                handler.handle(exchange);
                if (!exchange.sent) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the connection ends
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** One request; the response is sent, with lower-case header names, on {@link #close()}. */
    private static final class Exchange extends HttpExchange {
        private final String method;
        private final URI uri;
        private final Headers requestHeaders;
        private final InputStream requestBody;
        private final Socket connection;
        private final Headers responseHeaders = new Headers();
        private final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
        private int status = -1;
        private boolean sent;

        Exchange(String method, URI uri, Headers requestHeaders, byte[] body, Socket connection) {
            this.method = method;
            this.uri = uri;
            this.requestHeaders = requestHeaders;
            this.requestBody = new ByteArrayInputStream(body);
            this.connection = connection;
        }

        @Override
        public Headers getRequestHeaders() {
            return requestHeaders;
        }

        @Override
        public Headers getResponseHeaders() {
            return responseHeaders;
        }

        @Override
        public URI getRequestURI() {
            return uri;
        }

        @Override
        public String getRequestMethod() {
            return method;
        }

        @Override
        public HttpContext getHttpContext() {
            // Null here, unlike the JDK server, which returns the context the handler was
            // registered on.
            return null;
        }

        @Override
        public void close() {
            if (sent) {
                return;
            }
            sent = true;
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(" Stand-in\r\n");
            for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
                for (String value : header.getValue()) {
                    head.append(header.getKey().toLowerCase()).append(": ").append(value).append("\r\n");
                }
            }
            head.append("content-length: ").append(responseBody.size()).append("\r\n\r\n");
            try {
                OutputStream out = connection.getOutputStream();
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                responseBody.writeTo(out);
                out.flush();
            } catch (IOException e) {
                // the client went away
            }
        }

        @Override
        public InputStream getRequestBody() {
            return requestBody;
        }

        @Override
        public OutputStream getResponseBody() {
            return responseBody;
        }

        @Override
        public void sendResponseHeaders(int code, long length) {
            // Only the status is kept and the length is ignored, unlike the JDK's exchange, where
            // this call sends the headers and the length picks a fixed, chunked or empty body.
            // Close later sends content-length from the buffered body.
            status = code;
        }

        @Override
        public InetSocketAddress getRemoteAddress() {
            return (InetSocketAddress) connection.getRemoteSocketAddress();
        }

        @Override
        public int getResponseCode() {
            return status;
        }

        @Override
        public InetSocketAddress getLocalAddress() {
            return (InetSocketAddress) connection.getLocalSocketAddress();
        }

        @Override
        public String getProtocol() {
            return "HTTP/1.1";
        }

        @Override
        public Object getAttribute(String name) {
            // Attributes are not kept: get gives null and set drops its value, unlike the JDK's
            // exchange.
            return null;
        }

        @Override
        public void setAttribute(String name, Object value) {
        }

        @Override
        public void setStreams(InputStream in, OutputStream out) {
            // Throws here, while the JDK's exchange accepts streams that wrap its own.
            throw new UnsupportedOperationException();
        }

        @Override
        public HttpPrincipal getPrincipal() {
            return null;
        }
    }
}
