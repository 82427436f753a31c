/*
 * Checks the codec helpers that messages rely on: varint sizes against the bytes
 * ByteBufWritableOutput actually writes and readVarInt reads back, UTF-8 sizes of strings
 * including non-ASCII and surrogate pairs, readString at an absolute index, and skipping one
 * unknown field of each supported wire type. Each case writes into a fresh Netty buffer and
 * compares the computed size with the readable bytes.
 */
package org.apache.fluss.utils;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBufUtil;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The encoding rules every message rests on. */
class ProtoCodecUtilsTest {

    @Test
    void varIntSizesMatchTheBytesWrittenAndReadBack() {
        int[] ints = {0, 127, 128, 16383, 16384, Integer.MAX_VALUE, -1, Integer.MIN_VALUE};
        // Each varint byte carries seven bits. 127 fits in one byte, 128 and 16383 need two, and
        // 16384 (2^14) needs three. Negative ints take ten bytes because they are written as
        // sign-extended 64-bit values.
        int[] intSizes = {1, 1, 2, 2, 3, 5, 10, 10};
        for (int i = 0; i < ints.length; i++) {
            ByteBuf buf = Unpooled.buffer();
            new ByteBufWritableOutput(buf).writeVarInt(ints[i]);
            assertEquals(intSizes[i], ProtoCodecUtils.computeVarIntSize(ints[i]));
            assertEquals(intSizes[i], buf.readableBytes());
            assertEquals(ints[i], ProtoCodecUtils.readVarInt(buf));
        }
        long[] longs = {127L, 128L, 1L << 35, Long.MAX_VALUE, -1L};
        // 1L << 35 has 36 significant bits, which need six 7-bit groups. Long.MAX_VALUE has 63
        // bits and needs nine. -1L uses all 64 bits and needs ten.
        int[] longSizes = {1, 2, 6, 9, 10};
        for (int i = 0; i < longs.length; i++) {
            ByteBuf buf = Unpooled.buffer();
            new ByteBufWritableOutput(buf).writeVarInt64(longs[i]);
            assertEquals(longSizes[i], ProtoCodecUtils.computeVarInt64Size(longs[i]));
            assertEquals(longSizes[i], buf.readableBytes());
            assertEquals(longs[i], ProtoCodecUtils.readVarInt64(buf));
        }
    }

    @Test
    void utf8SizesCountEncodedBytes() {
        String[] strings = {"", "a", "é", "€", "\uD83D\uDE00", "a€\uD83D\uDE00"};
        // é takes 2 bytes, € takes 3, and the surrogate pair encodes one code point in 4 bytes,
        // not 2 + 2. The mixed string sums to 1 + 3 + 4 = 8.
        int[] sizes = {0, 1, 2, 3, 4, 8};
        for (int i = 0; i < strings.length; i++) {
            assertEquals(sizes[i], ProtoCodecUtils.computeStringUTF8Size(strings[i]));
            ByteBuf buf = Unpooled.buffer();
            // writeString takes the precomputed byte size, so the decoded buffer also shows that
            // the size and the bytes agree.
            new ByteBufWritableOutput(buf).writeString(strings[i], sizes[i]);
            assertEquals(strings[i], new String(ByteBufUtil.getBytes(buf), StandardCharsets.UTF_8));
        }
    }

    @Test
    void readStringKeepsTheReaderIndex() {
        ByteBuf buf = Unpooled.wrappedBuffer("xsüd".getBytes(StandardCharsets.UTF_8));
        buf.readByte();
        // The string is read at absolute index 1 for 4 bytes, which covers "süd" since ü takes two
        // bytes.
        assertEquals("süd", ProtoCodecUtils.readString(buf, 1, 4));
        // readString must not move the reader index, which stays where readByte left it.
        assertEquals(1, buf.readerIndex());
    }

    @Test
    void unknownFieldsOfEachWireTypeAreSkipped() {
        // tags of field 1: varint (8), fixed64 (9), length-delimited (10), fixed32 (13)
        assertSkips(8, new byte[] {(byte) 0x80, (byte) 0x80, 1});
        // A fixed64 value is skipped by exactly eight bytes, with no length prefix.
        assertSkips(9, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        // The leading 3 is the length, so four bytes are skipped in all.
        assertSkips(10, new byte[] {3, 'a', 'b', 'c'});
        assertSkips(13, new byte[] {1, 2, 3, 4});
        // wire type 3 (start group) is not supported
        assertThrows(
                IllegalArgumentException.class,
                () -> ProtoCodecUtils.skipUnknownField(11, Unpooled.wrappedBuffer(new byte[] {0})));
    }

    private static void assertSkips(int tag, byte[] value) {
        // The trailing 42 marks where the skip has to stop.
        ByteBuf buf = Unpooled.buffer().writeBytes(value).writeByte(42);
        ProtoCodecUtils.skipUnknownField(tag, buf);
        // Reading 42 next proves that exactly the field's bytes were consumed, no more and no
        // less.
        assertEquals(42, buf.readByte());
    }
}
