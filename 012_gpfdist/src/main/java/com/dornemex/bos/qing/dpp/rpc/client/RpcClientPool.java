package com.dornemex.bos.qing.dpp.rpc.client;

import com.dornemex.bos.qing.dpp.rpc.exception.RpcServerUnConnectableException;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Idle RPC connections per host and port, shared by the process.
 */
public final class RpcClientPool {
    private static final RpcClientPool INSTANCE = new RpcClientPool();
    private final Map<String, Deque<RpcClient>> idleClients = new ConcurrentHashMap<>();

    private RpcClientPool() {
    }

    public static RpcClientPool getInstance() {
        return INSTANCE;
    }

    /**
     * An idle connection to host:port, else a new one.
     */
    public RpcClient borrowClient(String host, int port) throws RpcServerUnConnectableException {
        Deque<RpcClient> idle = idleClients.get(host + ":" + port);
        RpcClient client = idle == null ? null : idle.pollFirst();
        return client != null ? client : new RpcClient(host, port);
    }

    /**
     * Keeps the connection for the next borrower; null and closed connections are dropped.
     */
    public void returnClient(RpcClient client) {
        if (client != null && !client.isClosed()) {
            idleClients.computeIfAbsent(client.getKey(), key -> new ConcurrentLinkedDeque<>()).addFirst(client);
        }
    }
}
