/*
 * Round-trips the remote-function protocol messages through their byte form. It covers a
 * ToFunction invocation batch, a FromFunction invocation result with all four kinds of output, and
 * an incomplete-invocation-context response carrying an expiration spec. It then checks the
 * RequestReply file descriptor and the text form that depends on it. Each round trip builds with
 * the shaded protobuf builders, serializes with toByteArray and parses back with parseFrom. It
 * compares the result with the generated equals, then reads single fields to confirm the oneof
 * case and nested values.
 */
package org.apache.flink.statefun.sdk.reqreply.generated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import org.apache.flink.statefun.sdk.shaded.com.google.protobuf.ByteString;
import org.apache.flink.statefun.sdk.shaded.com.google.protobuf.Descriptors;
import org.junit.jupiter.api.Test;

/** J1: request/reply messages of the remote-function protocol survive the wire. */
class RequestReplyWireFormatTest {

    /**
     * One address serves as target, caller and outgoing target, so equality also checks that the
     * nested copies are preserved.
     */
    private static final Address GREETER = Address.newBuilder().setNamespace("example").setType("greeter").setId("ann").build();

    /**
     * Wraps text as a TypedValue: the typename names the string type, hasValue is set explicitly
     * and the payload is the text's UTF-8 bytes.
     */
    private static TypedValue value(String text) {
        return TypedValue.newBuilder().setTypename("io.statefun.types/string").setHasValue(true)
                .setValue(ByteString.copyFromUtf8(text)).build();
    }

    @Test
    void invocationBatchAndResponseRoundTrip() throws Exception {
        // The request carries one persisted state value and one invocation whose caller is the
        // target itself.
        ToFunction request = ToFunction.newBuilder().setInvocation(ToFunction.InvocationBatchRequest.newBuilder()
                .setTarget(GREETER)
                .addState(ToFunction.PersistedValue.newBuilder().setStateName("seen").setStateValue(value("2")))
                .addInvocations(ToFunction.Invocation.newBuilder().setCaller(GREETER).setArgument(value("hello"))))
                .build();
        ToFunction requestBack = ToFunction.parseFrom(request.toByteArray());
        assertEquals(request, requestBack);
        assertEquals(ToFunction.RequestCase.INVOCATION, requestBack.getRequestCase());
        // getInvocationOrBuilder reads the oneof member without building it again.
        assertEquals("seen", requestBack.getInvocationOrBuilder().getState(0).getStateName());

        // Fills each list of an InvocationResponse once: a state mutation, an outgoing message, a
        // delayed invocation and an egress message.
        FromFunction response = FromFunction.newBuilder().setInvocationResult(FromFunction.InvocationResponse.newBuilder()
                .addStateMutations(FromFunction.PersistedValueMutation.newBuilder()
                        .setMutationType(FromFunction.PersistedValueMutation.MutationType.MODIFY)
                        .setStateName("seen").setStateValue(value("3")))
                .addOutgoingMessages(FromFunction.Invocation.newBuilder().setTarget(GREETER).setArgument(value("hi")))
                .addDelayedInvocations(FromFunction.DelayedInvocation.newBuilder().setDelayInMs(500)
                        .setCancellationToken("t1").setTarget(GREETER).setArgument(value("later")))
                .addOutgoingEgresses(FromFunction.EgressMessage.newBuilder().setEgressNamespace("example")
                        .setEgressType("out").setArgument(value("bye"))))
                .build();
        FromFunction responseBack = FromFunction.parseFrom(response.toByteArray());
        assertEquals(response, responseBack);
        assertEquals(FromFunction.ResponseCase.INVOCATION_RESULT, responseBack.getResponseCase());
        // The enum survives as its numeric wire code and maps back to the same constant.
        assertEquals(FromFunction.PersistedValueMutation.MutationType.MODIFY,
                responseBack.getInvocationResult().getStateMutations(0).getMutationType());
        // The delay is compared as a number; the cancellation token and the other fields are
        // covered by the equals above.
        assertEquals(500, responseBack.getInvocationResult().getDelayedInvocations(0).getDelayInMs());
    }

    @Test
    void incompleteContextKeepsExpireModeAndSwitchesTheOneof() throws Exception {
        // Two oneof members are set on one builder; the later setIncompleteInvocationContext
        // replaces the invocation result before build, so only the context is serialized.
        FromFunction.Builder builder = FromFunction.newBuilder()
                .setInvocationResult(FromFunction.InvocationResponse.getDefaultInstance())
                .setIncompleteInvocationContext(FromFunction.IncompleteInvocationContext.newBuilder()
                        .addMissingValues(FromFunction.PersistedValueSpec.newBuilder().setStateName("seen")
                                .setTypeTypename("io.statefun.types/int")
                                .setExpirationSpec(FromFunction.ExpirationSpec.newBuilder()
                                        .setMode(FromFunction.ExpirationSpec.ExpireMode.AFTER_INVOKE)
                                        .setExpireAfterMillis(60_000))));
        FromFunction back = FromFunction.parseFrom(builder.build().toByteArray());
        assertEquals(FromFunction.ResponseCase.INCOMPLETE_INVOCATION_CONTEXT, back.getResponseCase());
        // The replaced member does not come back after parsing, so hasInvocationResult is false.
        assertTrue(!back.hasInvocationResult());
        FromFunction.ExpirationSpec spec = back.getIncompleteInvocationContext().getMissingValues(0).getExpirationSpec();
        assertEquals(FromFunction.ExpirationSpec.ExpireMode.AFTER_INVOKE, spec.getMode());
        // The expiry of 60,000 ms must come back unchanged next to its AFTER_INVOKE mode.
        assertEquals(60_000, spec.getExpireAfterMillis());
    }

    @Test
    void heldDescriptorNamesTheGeneratedMessages() {
        // Message types are listed in declaration order, which is why index 3 below is
        // FromFunction.
        List<String> names = RequestReply.getDescriptor().getMessageTypes().stream()
                .map(Descriptors.Descriptor::getName).collect(Collectors.toList());
        assertEquals(List.of("Address", "TypedValue", "ToFunction", "FromFunction"), names);
        // The file descriptor's entry and the message's own descriptor must be equal, or
        // reflection over the two would disagree.
        assertEquals(RequestReply.getDescriptor().getMessageTypes().get(3), FromFunction.getDescriptor());
        // Text form reads every field through the held outer class's accessor tables.
        String text = ToFunction.newBuilder().setInvocation(ToFunction.InvocationBatchRequest.newBuilder()
                .setTarget(GREETER)).build().toString();
        // The nested target address must appear in the text, its namespace in quotes.
        assertTrue(text.contains("namespace: \"example\""), text);
    }
}
