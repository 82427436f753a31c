package org.apache.fluss.utils;

import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBufUtil;

import java.nio.charset.StandardCharsets;

/**
 * Encoding helpers shared by the wire messages: tag constants, varint sizes and reads, UTF-8
 * strings and the skipping of fields a message doesn't know. A tag is (field number <<
 * TAG_TYPE_BITS) | wire type.
 */
public final class ProtoCodecUtils {

    public static final int TAG_TYPE_BITS = 3;
    private static final int TAG_TYPE_MASK = (1 << TAG_TYPE_BITS) - 1;

    public static final int WIRETYPE_VARINT = 0;
    private static final int WIRETYPE_FIXED64 = 1;
    public static final int WIRETYPE_LENGTH_DELIMITED = 2;
    private static final int WIRETYPE_FIXED32 = 5;

    public static final int VARINT = WIRETYPE_VARINT;
    public static final int LENGTH_DELIMITED = WIRETYPE_LENGTH_DELIMITED;

    private ProtoCodecUtils() {}

    /** A repeated string entry: the value and its UTF-8 byte length. */
    public static final class StringHolder {
        public String s;
        public int len;
    }

    /** A repeated bytes entry: the value and its length. */
    public static final class BytesHolder {
        public byte[] b;
        public int len;
    }

    /** Bytes of an int32 varint; a negative value is sign-extended and takes 10 bytes. */
    public static int computeVarIntSize(int value) {
        if (value < 0) {
            return 10;
        }
        return computeVarInt64Size(value);
    }

    public static int computeVarInt64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /** Bytes of the string encoded as UTF-8. */
    public static int computeStringUTF8Size(String s) {
        return ByteBufUtil.utf8Bytes(s);
    }

    /** Reads an int32 varint; of a sign-extended 10-byte varint the low 32 bits are kept. */
    public static int readVarInt(ByteBuf buf) {
        return (int) readVarInt64(buf);
    }

    public static long readVarInt64(ByteBuf buf) {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalArgumentException("Malformed varint");
    }

    /** Decodes len UTF-8 bytes at the absolute index; the reader index stays where it is. */
    public static String readString(ByteBuf buf, int index, int len) {
        return buf.toString(index, len, StandardCharsets.UTF_8);
    }

    /** Moves the reader past the value of a field whose tag the message doesn't know. */
    public static void skipUnknownField(int tag, ByteBuf buf) {
        int wireType = tag & TAG_TYPE_MASK;
        switch (wireType) {
            case WIRETYPE_VARINT:
                readVarInt64(buf);
                break;
            case WIRETYPE_FIXED64:
                buf.skipBytes(8);
                break;
            case WIRETYPE_LENGTH_DELIMITED:
                buf.skipBytes(readVarInt(buf));
                break;
            case WIRETYPE_FIXED32:
                buf.skipBytes(4);
                break;
            default:
                throw new IllegalArgumentException("Invalid unknown tag type: " + wireType);
        }
    }
}
