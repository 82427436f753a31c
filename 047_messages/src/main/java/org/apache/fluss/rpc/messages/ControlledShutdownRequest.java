/*
 * Carries a tablet server's id and epoch, both required int32 fields, and encodes or decodes them
 * as protobuf varint fields. Each setter stores a value, sets its bit in _bitField0 and drops the
 * cached size. totalSize, writeTo and parseFrom all pass through checkRequiredFields, which
 * demands both bits. Serialization writes the id and then the epoch, while parsing accepts the two
 * in any order, lets a repeated tag overwrite the earlier value and skips tags it does not know.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** ControlledShutdownRequest */
public final class ControlledShutdownRequest implements ApiMessage {

    private int tabletServerId;

    /** <code>required int32 tablet_server_id = 1;</code> */
    private static final int _TABLET_SERVER_ID_FIELD_NUMBER = 1;

    /**
     * Field 1 with the varint wire type: (1 << 3) | 0 = 8.
     */
    private static final int _TABLET_SERVER_ID_TAG = 8;
    private static final int _TABLET_SERVER_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLET_SERVER_ID_TAG);
    private static final int _TABLET_SERVER_ID_MASK = 0x1; // bitField0; // has bits

    /** <code>required int32 tablet_server_id = 1;</code> */
    public boolean hasTabletServerId() {
        return (_bitField0 & _TABLET_SERVER_ID_MASK) != 0;
    }

    /** <code>required int32 tablet_server_id = 1;</code> */
    public int getTabletServerId() {
        if (!hasTabletServerId()) {
            // Getters refuse to return the default 0 of an absent field, so an unset id stays
            // distinguishable from an id of 0.
            throw new IllegalStateException("Field 'tablet_server_id' is not set");
        }
        return tabletServerId;
    }

    /** <code>required int32 tablet_server_id = 1;</code> */
    public ControlledShutdownRequest setTabletServerId(int tabletServerId) {
        this.tabletServerId = tabletServerId;
        _bitField0 |= _TABLET_SERVER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <code>required int32 tablet_server_id = 1;</code> */
    public ControlledShutdownRequest clearTabletServerId() {
        // Only the has-bit is dropped; the stored number stays but can no longer be read through
        // the getter, and later writes fail the required-field check.
        _bitField0 &= ~_TABLET_SERVER_ID_MASK;
        return this;
    }

    private int tabletServerEpoch;

    /** <code>required int32 tablet_server_epoch = 2;</code> */
    private static final int _TABLET_SERVER_EPOCH_FIELD_NUMBER = 2;

    /**
     * Field 2 with the varint wire type: (2 << 3) | 0 = 16; both keys encode in a single byte.
     */
    private static final int _TABLET_SERVER_EPOCH_TAG = 16;
    private static final int _TABLET_SERVER_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLET_SERVER_EPOCH_TAG);
    private static final int _TABLET_SERVER_EPOCH_MASK = 0x2; // bitField0; // has bits

    /** <code>required int32 tablet_server_epoch = 2;</code> */
    public boolean hasTabletServerEpoch() {
        return (_bitField0 & _TABLET_SERVER_EPOCH_MASK) != 0;
    }

    /** <code>required int32 tablet_server_epoch = 2;</code> */
    public int getTabletServerEpoch() {
        if (!hasTabletServerEpoch()) {
            throw new IllegalStateException("Field 'tablet_server_epoch' is not set");
        }
        return tabletServerEpoch;
    }

    /** <code>required int32 tablet_server_epoch = 2;</code> */
    public ControlledShutdownRequest setTabletServerEpoch(int tabletServerEpoch) {
        this.tabletServerEpoch = tabletServerEpoch;
        _bitField0 |= _TABLET_SERVER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <code>required int32 tablet_server_epoch = 2;</code> */
    public ControlledShutdownRequest clearTabletServerEpoch() {
        _bitField0 &= ~_TABLET_SERVER_EPOCH_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // check if all required fields are set
        checkRequiredFields();

        // Fields go out in field-number order, each as its key followed by its value as a varint.
        _w.writeVarInt(_TABLET_SERVER_ID_TAG);
        _w.writeVarInt(tabletServerId);
        _w.writeVarInt(_TABLET_SERVER_EPOCH_TAG);
        _w.writeVarInt(tabletServerEpoch);
    }

    @Override
    public int totalSize() {
        // check if all required fields are set
        checkRequiredFields();

        // The required check runs before the cache lookup, so a cleared field makes this throw
        // even when a size is cached.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        _size += _TABLET_SERVER_ID_TAG_SIZE;
        // Varint length depends on the value: an id of 3 takes 1 byte and 300 takes 2, so id 300
        // with epoch 5 gives 1 + 2 + 1 + 1 = 5 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(tabletServerId);

        _size += _TABLET_SERVER_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(tabletServerEpoch);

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
        // Parsing stops once the reader index reaches the start position plus _size, leaving any
        // later bytes in the buffer unread.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLET_SERVER_ID_TAG:
                    {
                        _bitField0 |= _TABLET_SERVER_ID_MASK;
                        tabletServerId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _TABLET_SERVER_EPOCH_TAG:
                    {
                        _bitField0 |= _TABLET_SERVER_EPOCH_MASK;
                        tabletServerEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped rather than rejected, so extra fields in the
                        // input do not make decoding fail.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        checkRequiredFields();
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
     * <code>required int32 tablet_server_id = 1;</code>
     *
     * <p><code>required int32 tablet_server_epoch = 2;</code>
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public ControlledShutdownRequest clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields the other message has set and leaves fields already set here
     * untouched when the other lacks them.
     */
    public ControlledShutdownRequest copyFrom(ControlledShutdownRequest _other) {
        _cachedSize = -1;

        if (_other.hasTabletServerId()) {
            setTabletServerId(_other.tabletServerId);
        }
        if (_other.hasTabletServerEpoch()) {
            setTabletServerEpoch(_other.tabletServerEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Treats every readable byte of the array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    /**
     * Has-bits are 0x1 for the id and 0x2 for the epoch; _REQUIRED_FIELDS_MASK0 is 0x3, which
     * requires both.
     */
    private int _bitField0;
}
