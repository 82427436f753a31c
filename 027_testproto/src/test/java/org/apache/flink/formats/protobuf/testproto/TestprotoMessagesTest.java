/*
 * Checks that the generated test messages of several proto files encode and parse back on the
 * relocated protobuf runtime. The tests cover four things: byte round trips, proto2 defaults on an
 * empty input, the top-level message names of each file descriptor, and field access through
 * descriptors. The last test covers wire-level edge cases: concatenated oneof encodings and
 * truncated map bytes. Every test is independent and builds its own messages.
 */
package org.apache.flink.formats.protobuf.testproto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.pulsar.shade.com.google.protobuf.Descriptors;
import org.apache.pulsar.shade.com.google.protobuf.InvalidProtocolBufferException;
import org.junit.jupiter.api.Test;

/** J1: the test messages go to bytes and back on the relocated runtime; descriptors and proto2 defaults hold. */
class TestprotoMessagesTest {

    @Test
    void messagesRoundTripThroughBytes() throws Exception {
        // Each oneof member is tried in turn. Message equality alone would not show which member
        // is set, so the case enum is compared as well.
        for (OneofTest oneof : List.of(OneofTest.newBuilder().setA(7).build(), OneofTest.newBuilder().setB(9).build())) {
            OneofTest parsed = OneofTest.parseFrom(oneof.toByteArray());
            assertEquals(oneof, parsed);
            assertEquals(oneof.getTestOneofCase(), parsed.getTestOneofCase());
        }
        // Reads the B case from freshly built bytes, outside the loop, so the case survives a
        // parse with no earlier message involved.
        assertEquals(OneofTest.TestOneofCase.B, OneofTest.parseFrom(OneofTest.newBuilder().setB(9).build().toByteArray()).getTestOneofCase());

        // Covers both map kinds: map1 holds strings and map2 holds nested InnerMessageTest values,
        // whose long field b is checked after parsing.
        MapTest map = MapTest.newBuilder().setA(1).putMap1("k", "v")
                .putMap2("m", MapTest.InnerMessageTest.newBuilder().setA(2).setB(3L).build()).build();
        MapTest parsedMap = MapTest.parseFrom(map.toByteArray());
        assertEquals(map, parsedMap);
        // The OrThrow getter throws when the key is missing, so this also proves the entry
        // survived the round trip.
        assertEquals("v", parsedMap.getMap1OrThrow("k"));
        assertEquals(3L, parsedMap.getMap2OrThrow("m").getB());

        // The enum field h and the field with the unusual name are both set, so their accessors
        // are exercised on encode and decode.
        SimpleTest simple = SimpleTest.newBuilder().setA(5).setFAbc7D(8).setH(SimpleTest.Corpus.VIDEO).build();
        assertEquals(simple, SimpleTest.parseFrom(simple.toByteArray()));
    }

    @Test
    void emptySimpleTestReadsProto2Defaults() throws Exception {
        // An empty byte array is a valid encoding of a message with no fields set.
        SimpleTest empty = SimpleTest.parseFrom(new byte[0]);
        // Unset proto2 fields read their declared defaults: 10 for a, 100 for b and "f" for f.
        assertEquals(10, empty.getA());
        assertEquals(100L, empty.getB());
        assertEquals("f", empty.getF());
        // A default value does not count as presence, so hasA stays false.
        assertFalse(empty.hasA());
        // Fields that were never set are not written, so re-encoding the empty message yields zero
        // bytes again.
        assertArrayEquals(new byte[0], empty.toByteArray());
    }

    @Test
    void outerClassDescriptorsNameTheirMessages() {
        // Each outer class declares exactly one top-level message. names lists only top-level
        // types, so nested ones such as MapTest.InnerMessageTest do not appear.
        assertEquals(List.of("SimpleTest"), names(SimpleTestOuterClass.getDescriptor()));
        assertEquals(List.of("OneofTest"), names(OneofTestOuterClass.getDescriptor()));
        assertEquals(List.of("MapTest"), names(MapTestOuterClass.getDescriptor()));
        assertEquals(List.of("Pb3Test"), names(Pb3TestOuterClass.getDescriptor()));
        assertEquals(List.of("RepeatedMessageTest"), names(RepeatedMessage.getDescriptor()));
        assertEquals(List.of("RepeatedTest"), names(RepeatedTestOuterClass.getDescriptor()));
        assertEquals(List.of("NullTest"), names(NullTestOuterClass.getDescriptor()));
        assertEquals(List.of("SimpleTestOuterMulti"), names(SimpleTestOuterMultiProto.getDescriptor()));
    }

    /** The hand-kept accessor tables bind each field by name and order: reflection must reach the typed fields. */
    @Test
    void reflectionReachesTheFieldsThroughTheAccessorTables() {
        // Fields are looked up by their proto names, such as f_abc_7d, not by the Java accessor
        // names.
        Descriptors.Descriptor simple = SimpleTest.getDescriptor();
        SimpleTest viaReflection = SimpleTest.newBuilder()
                .setField(simple.findFieldByName("f_abc_7d"), 4)
                .setField(simple.findFieldByName("h"), SimpleTest.Corpus.NEWS.getValueDescriptor()).build();
        assertEquals(4, viaReflection.getFAbc7D());
        assertEquals(SimpleTest.Corpus.NEWS, viaReflection.getH());

        // Setting a oneof member through reflection must also select that member's case.
        OneofTest oneof = OneofTest.newBuilder().setField(OneofTest.getDescriptor().findFieldByName("b"), 6).build();
        assertEquals(OneofTest.TestOneofCase.B, oneof.getTestOneofCase());
        assertEquals(6, oneof.getB());
    }

    @Test
    void lastOneofFieldOnTheWireWinsAndTruncatedBytesAreRefused() throws Exception {
        byte[] a = OneofTest.newBuilder().setA(1).build().toByteArray();
        byte[] b = OneofTest.newBuilder().setB(2).build().toByteArray();
        // Concatenated encodings parse as a merge of the two messages. For a oneof, the member
        // read later replaces the earlier one, so a is cleared and b wins.
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        OneofTest parsed = OneofTest.parseFrom(both);
        assertEquals(OneofTest.TestOneofCase.B, parsed.getTestOneofCase());
        assertFalse(parsed.hasA());

        byte[] map = MapTest.newBuilder().putMap1("key", "value").build().toByteArray();
        // Dropping the final byte leaves the length-delimited map entry short, so parsing must
        // fail instead of returning a partial map.
        byte[] truncated = new byte[map.length - 1];
        System.arraycopy(map, 0, truncated, 0, truncated.length);
        assertThrows(InvalidProtocolBufferException.class, () -> MapTest.parseFrom(truncated));
    }

    private static List<String> names(Descriptors.FileDescriptor file) {
        // getMessageTypes keeps declaration order, which the single-element list comparisons rely
        // on.
        return file.getMessageTypes().stream().map(Descriptors.Descriptor::getName).collect(Collectors.toList());
    }
}
