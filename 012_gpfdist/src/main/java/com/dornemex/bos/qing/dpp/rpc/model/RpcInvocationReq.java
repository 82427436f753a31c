package com.dornemex.bos.qing.dpp.rpc.model;

import java.io.Serializable;

/**
 * A call of one method of a service served by a node's RPC server. serviceRefId is the name of
 * the service's interface; the arguments must be Serializable.
 */
public class RpcInvocationReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private String serviceRefId;
    private String method;
    private Object[] arguments;

    public String getServiceRefId() {
        return serviceRefId;
    }

    public void setServiceRefId(String serviceRefId) {
        this.serviceRefId = serviceRefId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }
}
