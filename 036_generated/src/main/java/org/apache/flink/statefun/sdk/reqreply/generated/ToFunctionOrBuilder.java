/*
 * Read accessors shared by the message and its builder, exposing an invocation batch held in a
 * one-of request field.
 */
package org.apache.flink.statefun.sdk.reqreply.generated;

import org.apache.flink.statefun.sdk.shaded.com.google.protobuf.MessageOrBuilder;

public interface ToFunctionOrBuilder extends MessageOrBuilder {
    boolean hasInvocation();

    ToFunction.InvocationBatchRequest getInvocation();

    ToFunction.InvocationBatchRequestOrBuilder getInvocationOrBuilder();

    /**
     * Reports which one-of member is set, so callers can check before reading the invocation.
     */
    ToFunction.RequestCase getRequestCase();
}
