/*
 * Wraps one socket to a node's RPC server, with an object stream each way; sendReq writes a
 * request and blocks for the matching response. RpcClientPool creates and reuses these clients,
 * keyed by getKey. A failed connect or send closes the socket, so the pool drops the client when
 * it comes back.
 */
package com.dornemex.bos.qing.dpp.rpc.client;

import com.dornemex.bos.qing.dpp.rpc.exception.RpcServerUnConnectableException;
import com.dornemex.bos.qing.dpp.rpc.model.RpcInvocationReq;
import com.dornemex.bos.qing.dpp.rpc.model.RpcInvocationResp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One connection to a node's RPC server; requests and responses are Java-serialized objects.
 * Made and kept by RpcClientPool. A failed send closes the connection.
 */
public class RpcClient {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private final String host;
    private final int port;
    private final Socket socket;
    private final ObjectOutputStream out;
    private final ObjectInputStream in;

    RpcClient(String host, int port) throws RpcServerUnConnectableException {
        this.host = host;
        this.port = port;
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            out = new ObjectOutputStream(socket.getOutputStream());
            // The stream header is flushed before the input stream is opened, because
            // ObjectInputStream blocks until it has read the peer's header. The server does the
            // same, so neither side waits on the other.
            out.flush();
            in = new ObjectInputStream(socket.getInputStream());
        } catch (IOException e) {
            close();
            throw new RpcServerUnConnectableException("can't connect rpc server " + host + ":" + port, e);
        }
    }

    /**
     * synchronized keeps one request and its response on the stream pair at a time. The timeout
     * bounds how long the read may block, and 0 waits without limit.
     */
    public synchronized RpcInvocationResp sendReq(RpcInvocationReq req, long timeoutMs)
            throws RpcServerUnConnectableException {
        try {
            socket.setSoTimeout((int) timeoutMs);
            out.writeObject(req);
            out.flush();
            // Forget the objects sent, so the next request is sent whole.
            out.reset();
            return (RpcInvocationResp) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            close();
            throw new RpcServerUnConnectableException("rpc to " + host + ":" + port + " failed", e);
        }
    }

    String getKey() {
        return host + ":" + port;
    }

    boolean isClosed() {
        return socket.isClosed();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
