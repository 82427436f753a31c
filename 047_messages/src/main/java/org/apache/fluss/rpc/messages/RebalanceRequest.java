/*
 * Holds a repeated int list of goals and converts it to and from the protobuf wire format, always
 * writing it in packed form. Callers fill the list with addGoal or setGoals. totalSize computes
 * and caches the encoded length, and writeTo or toByteArray emit the bytes; every mutator resets
 * the cached size to -1 so the next totalSize recomputes it. parseFrom clears the message first,
 * accepts both packed and one-value-per-tag input, appends each value through addGoal, and keeps a
 * reference to the source buffer.
 */
package org.apache.fluss.rpc.messages;

import java.util.Arrays;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** The rebalance request. */
public final class RebalanceRequest implements ApiMessage {
    private int[] goals = null;
    private int _goalsCount = 0;
    private static final int _GOALS_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field 1 with the varint wire type (1 << 3 | 0), used when each goal arrives under
     * its own tag; tag 10 below is the same field as one length-delimited packed block (1 << 3 |
     * 2).
     */
    private static final int _GOALS_TAG = 8;
    private static final int _GOALS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_GOALS_TAG);
    private static final int _GOALS_TAG_PACKED = 10;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    /**
     * Returns the number of elements in the <b>goals</b> field.
     *
     * @see #getGoals
     */
    public int getGoalsCount() {
        return _goalsCount;
    }

    /** Returns the element at the given position in the <b>goals</b> field. */
    public int getGoalAt(int idx) {
        if (idx < 0 || idx >= _goalsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _goalsCount
                            + ") for field 'goals'");
        }
        return goals[idx];
    }

    /**
     * Returns the goals field as an array.
     *
     * <p>Use {@link #getGoalsCount} to find out how many elements are in the field.
     */
    public int[] getGoals() {
        // Returns an empty array when nothing was added, the backing array itself when it is
        // exactly full (so caller changes show through), and otherwise a trimmed copy.
        if (goals == null) {
            return new int[0];
        }
        if (_goalsCount == goals.length) {
            return goals;
        }
        return Arrays.copyOf(goals, _goalsCount);
    }

    public void addGoal(int goal) {
        if (goals == null) {
            goals = new int[4];
        }
        // Capacity starts at 4 and doubles when full: the fifth add grows 4 slots to 8, and the
        // ninth grows them to 16.
        if (goals.length == _goalsCount) {
            goals = Arrays.copyOf(goals, Math.max(4, _goalsCount * 2));
        }
        _cachedSize = -1;
        goals[_goalsCount++] = goal;
    }

    /**
     * Set the <b>goals</b> field of this object to the given array.
     *
     * @param goals the array used as the field's storage; it is not copied.
     */
    public RebalanceRequest setGoals(int[] goals) {
        _cachedSize = -1;
        // Count equals the whole array length, so the next addGoal finds it full and moves the
        // values into a larger copy.
        _goalsCount = goals.length;
        this.goals = goals;
        return this;
    }

    public RebalanceRequest clearGoals() {
        _goalsCount = 0;
        goals = null;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the number of bytes appended, measured from the writer index before writing.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The packed tag and length prefix are written even for an empty list, giving two bytes:
        // tag 10, then length 0.
        _w.writeVarInt(_GOALS_TAG_PACKED);
        // The byte length of the packed values must precede them, hence this first pass that sums
        // their varint sizes.
        int _goalsSize = 0;
        for (int i = 0; i < _goalsCount; ++i) {
            final int _item = goals[i];
            _goalsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_goalsSize);
        for (int i = 0; i < _goalsCount; ++i) {
            final int _item = goals[i];
            _w.writeVarInt(_item);
        }
    }

    @Override
    public int totalSize() {
        // Any value above -1 is a cached result; mutators store -1 to force recomputation.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: goals {1, 300} take 1 and 2 varint bytes, so the payload is 3 and the total is
        // 1 tag byte + 1 length byte + 3 = 5.
        int _size = 0;
        _size += _GOALS_TAG_SIZE;
        int _goalsSize = 0;
        for (int i = 0; i < _goalsCount; ++i) {
            final int _item = goals[i];
            _goalsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _size += ProtoCodecUtils.computeVarIntSize(_goalsSize);
        _size += _goalsSize;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Parsing stops at this offset rather than at the end of the buffer, so a message followed
        // by other bytes is read on its own.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _GOALS_TAG:
                    {
                        addGoal(ProtoCodecUtils.readVarInt(_buffer));
                        break;
                    }
                case _GOALS_TAG_PACKED:
                    {
                        final int _goalSize = ProtoCodecUtils.readVarInt(_buffer);
                        final int _goalEndIdx = _buffer.readerIndex() + _goalSize;
                        // Packed values are read until the reader index reaches the block end
                        // derived from the length prefix.
                        while (_buffer.readerIndex() < _goalEndIdx) {
                            addGoal(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        break;
                    }
                default:
                    {
                        // Tags of other fields are skipped so input carrying extra fields still
                        // parses.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        return _parsedBuffer;
    }

    /**
     * Clears the message, drops the parsed buffer and invalidates cached byte array size. Resets
     * the bit field to zero.
     */
    public RebalanceRequest clear() {
        _goalsCount = 0;
        goals = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends the other message's goals after any already present; this message is not cleared
     * first.
     */
    public RebalanceRequest copyFrom(RebalanceRequest _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getGoalsCount(); ++i) {
            addGoal(_other.getGoalAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize, and the wrapped buffer's writer index is set to 0 so
        // writing starts at the array's first byte.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
