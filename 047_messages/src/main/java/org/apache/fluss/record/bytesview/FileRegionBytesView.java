/*
 * Describes size bytes of a file starting at position. getByteBuf() reads them into a new heap
 * buffer on every call. Both lengths report the whole region, so a sender can move it straight
 * from the file.
 */
package org.apache.fluss.record.bytesview;

import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;

import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/** size bytes of a file from position; a sender can transfer them from the file without a copy. */
public class FileRegionBytesView implements BytesView {

    private final FileChannel fileChannel;
    private final long position;
    private final int size;

    public FileRegionBytesView(FileChannel fileChannel, long position, int size) {
        this.fileChannel = fileChannel;
        this.position = position;
        this.size = size;
    }

    /** Reads the region into memory. */
    @Override
    public ByteBuf getByteBuf() {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        try {
            while (buffer.hasRemaining()) {
                // A positional read leaves the channel's own position alone, so the loop asks
                // again at the next offset after each short read. A result of -1, meaning end of
                // file, before the buffer fills raises EOFException, which is rethrown unchecked.
                if (fileChannel.read(buffer, position + buffer.position()) < 0) {
                    throw new EOFException("File ends before the region of " + size + " bytes");
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The wrapped array has reader index 0 and writer index size, so the bytes start at index
        // 0 as BytesView requires.
        return Unpooled.wrappedBuffer(buffer.array());
    }

    @Override
    public int getBytesLength() {
        return size;
    }

    @Override
    public int getZeroCopyLength() {
        return size;
    }
}
