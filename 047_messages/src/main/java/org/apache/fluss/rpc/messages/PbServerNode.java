/*
 * Describes one server node by id, host and port, with optional listeners and rack strings, and
 * encodes it to and decodes it from the protocol buffers wire format. Each field has a presence
 * bit in _bitField0. Setters set that bit and reset the size cache; string setters also precompute
 * the UTF-8 length that totalSize and writeTo share. Id, host and port are required, so writing,
 * sizing and the end of parsing throw IllegalStateException if any is absent, while listeners and
 * rack are written only when their bits are set.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/** Protocol message type. */
public final class PbServerNode implements ApiMessage {
    private int nodeId;

    private static final int _NODE_ID_FIELD_NUMBER = 1;
    /**
     * Tag 8 is (field 1 << 3) | wire type 0, a varint; the port tag 24 is field 3 built the same
     * way.
     */
    private static final int _NODE_ID_TAG = 8;
    private static final int _NODE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_NODE_ID_TAG);
    private static final int _NODE_ID_MASK = 0x1;

    public boolean hasNodeId() {
        return (_bitField0 & _NODE_ID_MASK) != 0;
    }

    public int getNodeId() {
        if (!hasNodeId()) {
            throw new IllegalStateException("Field 'node_id' is not set");
        }
        return nodeId;
    }

    /**
     * No range check is made; the value goes out as a varint whose width computeVarIntSize
     * measures for totalSize.
     */
    public PbServerNode setNodeId(int nodeId) {
        this.nodeId = nodeId;
        _bitField0 |= _NODE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the presence bit is cleared; nodeId keeps its old value, but getNodeId throws until it
     * is set again.
     */
    public PbServerNode clearNodeId() {
        _bitField0 &= ~_NODE_ID_MASK;
        return this;
    }

    private String host;

    private int _hostLen = -1;
    private static final int _HOST_FIELD_NUMBER = 2;
    /**
     * Tag 18 is (2 << 3) | 2, a length-delimited string; 34 and 42 are fields 4 and 5 in the same
     * form.
     */
    private static final int _HOST_TAG = 18;
    private static final int _HOST_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_HOST_TAG);
    private static final int _HOST_MASK = 0x2;

    private int port;

    private static final int _PORT_FIELD_NUMBER = 3;
    private static final int _PORT_TAG = 24;
    private static final int _PORT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PORT_TAG);
    private static final int _PORT_MASK = 0x4;

    public boolean hasHost() {
        return (_bitField0 & _HOST_MASK) != 0;
    }

    public String getHost() {
        if (!hasHost()) {
            throw new IllegalStateException("Field 'host' is not set");
        }
        return host;
    }

    public PbServerNode setHost(String host) {
        if (host == null) {
            throw new NullPointerException("Field 'host' cannot be null");
        }
        this.host = host;
        _bitField0 |= _HOST_MASK;
        _hostLen = ProtoCodecUtils.computeStringUTF8Size(host);
        _cachedSize = -1;
        return this;
    }

    public PbServerNode clearHost() {
        _bitField0 &= ~_HOST_MASK;
        this.host = null;
        _hostLen = -1;
        return this;
    }

    public boolean hasPort() {
        return (_bitField0 & _PORT_MASK) != 0;
    }

    public int getPort() {
        if (!hasPort()) {
            throw new IllegalStateException("Field 'port' is not set");
        }
        return port;
    }

    public PbServerNode setPort(int port) {
        this.port = port;
        _bitField0 |= _PORT_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbServerNode clearPort() {
        _bitField0 &= ~_PORT_MASK;
        return this;
    }

    private String listeners;

    private int _listenersLen = -1;
    private static final int _LISTENERS_FIELD_NUMBER = 4;
    private static final int _LISTENERS_TAG = 34;
    private static final int _LISTENERS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LISTENERS_TAG);
    private static final int _LISTENERS_MASK = 0x8;

    private String rack;

    private int _rackLen = -1;
    private static final int _RACK_FIELD_NUMBER = 5;
    private static final int _RACK_TAG = 42;
    private static final int _RACK_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_RACK_TAG);
    private static final int _RACK_MASK = 0x10;

    public boolean hasListeners() {
        return (_bitField0 & _LISTENERS_MASK) != 0;
    }

    public String getListeners() {
        if (!hasListeners()) {
            throw new IllegalStateException("Field 'listeners' is not set");
        }
        return listeners;
    }

    public PbServerNode setListeners(String listeners) {
        if (listeners == null) {
            throw new NullPointerException("Field 'listeners' cannot be null");
        }
        this.listeners = listeners;
        _bitField0 |= _LISTENERS_MASK;
        _listenersLen = ProtoCodecUtils.computeStringUTF8Size(listeners);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clearing an optional field also resets the size cache, because totalSize leaves that field
     * out from then on.
     */
    public PbServerNode clearListeners() {
        _bitField0 &= ~_LISTENERS_MASK;
        this.listeners = null;
        _listenersLen = -1;
        _cachedSize = -1;
        return this;
    }

    public boolean hasRack() {
        return (_bitField0 & _RACK_MASK) != 0;
    }

    public String getRack() {
        if (!hasRack()) {
            throw new IllegalStateException("Field 'rack' is not set");
        }
        return rack;
    }

    public PbServerNode setRack(String rack) {
        if (rack == null) {
            throw new NullPointerException("Field 'rack' cannot be null");
        }
        this.rack = rack;
        _bitField0 |= _RACK_MASK;
        _rackLen = ProtoCodecUtils.computeStringUTF8Size(rack);
        _cachedSize = -1;
        return this;
    }

    public PbServerNode clearRack() {
        _bitField0 &= ~_RACK_MASK;
        this.rack = null;
        _rackLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * 0x7 is node id (0x1) | host (0x2) | port (0x4); listeners (0x8) and rack (0x10) lie outside
     * it, so they are optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x7;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The three required fields are written without presence checks, since checkRequiredFields
        // has just confirmed them, and they always come before the optional ones.
        checkRequiredFields();
        _w.writeVarInt(_NODE_ID_TAG);
        _w.writeVarInt(nodeId);

        _w.writeVarInt(_HOST_TAG);
        _w.writeVarInt(_hostLen);
        _w.writeString(host, _hostLen);

        _w.writeVarInt(_PORT_TAG);
        _w.writeVarInt(port);

        // An unset optional field writes nothing at all, neither its tag nor its length.
        if (hasListeners()) {
            _w.writeVarInt(_LISTENERS_TAG);
            _w.writeVarInt(_listenersLen);
            _w.writeString(listeners, _listenersLen);
        }

        if (hasRack()) {
            _w.writeVarInt(_RACK_TAG);
            _w.writeVarInt(_rackLen);
            _w.writeString(rack, _rackLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cache is reused until a setter or an optional-field clear resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // For id 3, host "h1", port 9123 and no optional fields: (1+1)+(1+1+2)+(1+2) = 9, because
        // 9123 needs two 7-bit varint bytes.
        int _size = 0;
        _size += _NODE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(nodeId);

        _size += _HOST_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_hostLen);
        _size += _hostLen;

        _size += _PORT_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(port);

        if (hasListeners()) {
            _size += _LISTENERS_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_listenersLen);
            _size += _listenersLen;
        }

        if (hasRack()) {
            _size += _RACK_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_rackLen);
            _size += _rackLen;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field here is sent by zero-copy, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    @SuppressWarnings("checkstyle:MethodLength")
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets presence bits and strings so values from a previous parse cannot survive into
        // this one.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _NODE_ID_TAG:
                    {
                        _bitField0 |= _NODE_ID_MASK;
                        // If a tag appears twice, the later read overwrites the earlier value, so
                        // the last occurrence wins.
                        nodeId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _HOST_TAG:
                    {
                        _bitField0 |= _HOST_MASK;
                        _hostLen = ProtoCodecUtils.readVarInt(_buffer);
                        int hostIndex = _buffer.readerIndex();
                        // readString reads at hostIndex without moving the reader index, so
                        // skipBytes then steps over the string bytes.
                        host = ProtoCodecUtils.readString(_buffer, hostIndex, _hostLen);
                        _buffer.skipBytes(_hostLen);
                        break;
                    }
                case _PORT_TAG:
                    {
                        _bitField0 |= _PORT_MASK;
                        port = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _LISTENERS_TAG:
                    {
                        _bitField0 |= _LISTENERS_MASK;
                        _listenersLen = ProtoCodecUtils.readVarInt(_buffer);
                        int listenersIndex = _buffer.readerIndex();
                        listeners = ProtoCodecUtils.readString(_buffer, listenersIndex, _listenersLen);
                        _buffer.skipBytes(_listenersLen);
                        break;
                    }
                case _RACK_TAG:
                    {
                        _bitField0 |= _RACK_MASK;
                        _rackLen = ProtoCodecUtils.readVarInt(_buffer);
                        int rackIndex = _buffer.readerIndex();
                        rack = ProtoCodecUtils.readString(_buffer, rackIndex, _rackLen);
                        _buffer.skipBytes(_rackLen);
                        break;
                    }

                default:
                    {
                        // Unknown tags are skipped according to their wire type, so extra fields
                        // in the input do not stop the parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Only id, host and port are checked here; listeners and rack may be absent from the
        // input.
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

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * nodeId and port are not reset, but with _bitField0 zeroed their getters throw until they are
     * set again.
     */
    public PbServerNode clear() {

        host = null;
        _hostLen = -1;
        listeners = null;
        _listenersLen = -1;
        rack = null;
        _rackLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * nodeId and port are read straight from _other's fields after their presence checks. Fields
     * unset on _other are left as they are on this object.
     */
    public PbServerNode copyFrom(PbServerNode _other) {
        _cachedSize = -1;
        if (_other.hasNodeId()) {
            this.setNodeId(_other.nodeId);
        }
        if (_other.hasHost()) {
            this.setHost(_other.getHost());
        }
        if (_other.hasPort()) {
            setPort(_other.port);
        }
        if (_other.hasListeners()) {
            this.setListeners(_other.getListeners());
        }
        if (_other.hasRack()) {
            this.setRack(_other.getRack());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize. The writer index is moved to 0 because
        // wrappedBuffer starts it at the array end.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message bounded by its readable bytes.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
