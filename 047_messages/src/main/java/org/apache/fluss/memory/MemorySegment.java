package org.apache.fluss.memory;

/** A segment of memory records are written into, backed by a byte array. */
public final class MemorySegment {

    private final byte[] heapMemory;

    private MemorySegment(byte[] heapMemory) {
        this.heapMemory = heapMemory;
    }

    public static MemorySegment wrap(byte[] buffer) {
        return new MemorySegment(buffer);
    }

    public byte[] getHeapMemory() {
        return heapMemory;
    }
}
