/*
 * Accepts connections on one pool thread and serves each on its own thread, reading requests until
 * the client disconnects and answering each with a status. invoke looks up the interface and the
 * object that register stored under the interface's name, then calls the matching method by
 * reflection. Open sockets are tracked so that close can stop the accept loop, cut live
 * connections and interrupt the threads.
 */
package com.dornemex.bos.qing.dpp.rpc.server;

import com.dornemex.bos.qing.dpp.rpc.model.RpcInvocationReq;
import com.dornemex.bos.qing.dpp.rpc.model.RpcInvocationResp;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A node's RPC server, the answering side of RpcClient: it calls the method named by each request
 * on the service registered under the request's serviceRefId (the service interface's name).
 * Only the requests, the service's common types and java.lang/java.util classes are read.
 */
public class RpcServer implements Closeable {
    /**
     * Reading is limited to a graph depth of 20 and to arrays of 100000 elements. Classes of the
     * listed packages are allowed, and the final !* rejects every other class.
     */
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter("maxdepth=20;maxarray=100000;"
            + "com.dornemex.bos.qing.dpp.rpc.model.*;com.dornemex.bos.qing.dpp.common.**;java.lang.*;java.util.*;!*");
    private final Map<String, Class<?>> interfaces = new ConcurrentHashMap<>();
    private final Map<String, Object> services = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final ServerSocket serverSocket;
    /**
     * The threads are daemons, so a running server doesn't keep the JVM alive.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "qing-rpc-server");
        thread.setDaemon(true);
        return thread;
    });

    public RpcServer(String bindHost, int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(bindHost));
    }

    /**
     * Registering a second object under the same interface replaces the first.
     */
    public <T> void register(Class<T> interfaceClass, T service) {
        interfaces.put(interfaceClass.getName(), interfaceClass);
        services.put(interfaceClass.getName(), service);
    }

    public void start() {
        threads.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    sockets.add(socket);
                    // close may have run between accept and the add, and its loop would then have
                    // missed this socket, so the socket is closed here instead.
                    if (serverSocket.isClosed()) {
                        sockets.remove(socket);
                        socket.close();
                        continue;
                    }
                    threads.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream())) {
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            // The filter has to be set before the first readObject to apply to it.
            in.setObjectInputFilter(FILTER);
            while (true) {
                out.writeObject(invoke((RpcInvocationReq) in.readObject()));
                out.flush();
                // reset makes each response get written whole rather than as a back-reference to
                // an earlier one.
                out.reset();
            }
        } catch (IOException | ClassNotFoundException e) {
            // the client closed the connection, or sent no request
        } finally {
            sockets.remove(socket);
        }
    }

    RpcInvocationResp invoke(RpcInvocationReq req) {
        Class<?> interfaceClass = interfaces.get(req.getServiceRefId());
        if (interfaceClass == null) {
            return new RpcInvocationResp(RpcInvocationResp.Status.FAILED, "no service " + req.getServiceRefId());
        }
        // Matching is by name and argument count only, taking the first fitting method that
        // getMethods returns. For example, a request for getGpfDistCount with null arguments
        // matches the no-argument method and answers SUCCESS, but the returned count itself is not
        // sent back. Argument types that don't fit give FAILED with the IllegalArgumentException.
        Object[] arguments = req.getArguments() == null ? new Object[0] : req.getArguments();
        for (Method method : interfaceClass.getMethods()) {
            if (method.getName().equals(req.getMethod()) && method.getParameterCount() == arguments.length) {
                try {
                    method.invoke(services.get(req.getServiceRefId()), arguments);
                    return new RpcInvocationResp(RpcInvocationResp.Status.SUCCESS, null);
                } catch (InvocationTargetException e) {
                    return new RpcInvocationResp(RpcInvocationResp.Status.FAILED, String.valueOf(e.getCause()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    return new RpcInvocationResp(RpcInvocationResp.Status.FAILED, e.toString());
                }
            }
        }
        return new RpcInvocationResp(RpcInvocationResp.Status.FAILED,
                "no method " + req.getMethod() + " with " + arguments.length + " arguments in " + req.getServiceRefId());
    }

    @Override
    public void close() throws IOException {
        // Closing the server socket makes the blocked accept throw, which ends the loop; closing
        // each client socket makes the read in its serve thread fail.
        serverSocket.close();
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        threads.shutdownNow();
    }
}
