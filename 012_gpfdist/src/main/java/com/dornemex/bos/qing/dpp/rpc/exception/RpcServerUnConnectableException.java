package com.dornemex.bos.qing.dpp.rpc.exception;

/**
 * The RPC server of a node can't be reached, or the connection to it broke or timed out.
 */
public class RpcServerUnConnectableException extends Exception {
    private static final long serialVersionUID = 1L;

    public RpcServerUnConnectableException(String message, Throwable cause) {
        super(message, cause);
    }
}
