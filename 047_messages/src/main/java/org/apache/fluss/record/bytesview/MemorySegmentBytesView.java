/*
 * Describes size bytes of a memory segment's heap array starting at position; none of them count
 * as zero-copy.
 */
package org.apache.fluss.record.bytesview;

import org.apache.fluss.memory.MemorySegment;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;

/** size bytes of a memory segment from position; they are copied into the message. */
public class MemorySegmentBytesView implements BytesView {

    private final MemorySegment segment;
    private final int position;
    private final int size;

    public MemorySegmentBytesView(MemorySegment segment, int position, int size) {
        this.segment = segment;
        this.position = position;
        this.size = size;
    }

    @Override
    public ByteBuf getByteBuf() {
        // wrappedBuffer shares the segment's array without copying. Index 0 of the result is
        // heapMemory[position], and later writes to the segment show through.
        return Unpooled.wrappedBuffer(segment.getHeapMemory(), position, size);
    }

    @Override
    public int getBytesLength() {
        return size;
    }

    @Override
    public int getZeroCopyLength() {
        return 0;
    }
}
