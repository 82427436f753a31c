package com.dornemex.bos.qing.dpp.rpc.model;

import java.io.Serializable;

/**
 * The outcome of an RpcInvocationReq: SUCCESS, or FAILED with the reason in errMsg.
 */
public class RpcInvocationResp implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Status {
        SUCCESS, FAILED
    }

    private final Status status;
    private final String errMsg;

    public RpcInvocationResp(Status status, String errMsg) {
        this.status = status;
        this.errMsg = errMsg;
    }

    public Status getStatus() {
        return status;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
