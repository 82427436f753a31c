/*
 * Exercises the ArrowDebugUtils helpers on one-column int roots. These are the base64 dump and
 * load, the file write and read, and the clone. rootOf builds each input from the test's own
 * allocator, and assertValues compares the row count and each value. The allocator is closed after
 * every test. Closing a RootAllocator fails while memory is still allocated, so each test must
 * close every root it creates or receives.
 */
package org.apache.flink.odps.util;

import flink_connector_odps.org.apache.arrow.memory.RootAllocator;
import flink_connector_odps.org.apache.arrow.vector.IntVector;
import flink_connector_odps.org.apache.arrow.vector.VectorSchemaRoot;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ArrowDebugUtilsTest {
    /**
     * JUnit creates a fresh instance per test by default, so each test gets its own allocator.
     */
    private final RootAllocator allocator = new RootAllocator();

    @AfterEach
    void closeAllocator() {
        allocator.close();
    }

    private VectorSchemaRoot rootOf(int... values) {
        IntVector ids = new IntVector("id", allocator);
        // allocateNew only reserves room. setValueCount below is what makes the written slots
        // count as values.
        ids.allocateNew(values.length);
        for (int i = 0; i < values.length; i++) {
            ids.set(i, values[i]);
        }
        ids.setValueCount(values.length);
        return new VectorSchemaRoot(Collections.singletonList(ids));
    }

    private static void assertValues(VectorSchemaRoot root, int... values) {
        assertEquals(values.length, root.getRowCount());
        IntVector ids = (IntVector) root.getVector("id");
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], ids.get(i));
        }
    }

    @Test
    void base64DumpLoadsBackTheSameValues() throws Exception {
        // Both the source and the loaded root sit in the try, so both are released before the
        // allocator closes.
        try (VectorSchemaRoot root = rootOf(7, 8, 9);
             VectorSchemaRoot loaded = ArrowDebugUtils.loadVectorSchemaRootFromBase64(
                     ArrowDebugUtils.saveVectorSchemaRootToBase64(root), allocator)) {
            assertValues(loaded, 7, 8, 9);
        }
    }

    @Test
    void dumpOfNullRootIsEmptyAndCannotBeLoaded() throws Exception {
        // A null root dumps to an empty string. Loading that string is rejected with
        // IllegalArgumentException instead of yielding an empty root.
        String dump = ArrowDebugUtils.saveVectorSchemaRootToBase64(null);
        assertEquals("", dump);
        assertThrows(IllegalArgumentException.class, () -> ArrowDebugUtils.loadVectorSchemaRootFromBase64(dump, allocator));
    }

    @Test
    void fileDumpReadsBackAfterTheReaderClosed(@TempDir Path dir) throws Exception {
        String file = dir.resolve("batch.arrow").toString();
        try (VectorSchemaRoot root = rootOf(1, 2, 3)) {
            ArrowDebugUtils.writeVectorSchemaRootToFile(root, file);
        }
        // The read takes no allocator argument, and its values must still be readable here after
        // the file reader has closed.
        try (VectorSchemaRoot read = ArrowDebugUtils.readVectorSchemaRootFromFile(file)) {
            assertValues(read, 1, 2, 3);
        }
    }

    @Test
    void cloneMovesTheDataOutOfTheOriginal() {
        try (VectorSchemaRoot original = rootOf(4, 5);
             VectorSchemaRoot copy = ArrowDebugUtils.cloneVectorSchemaRoot(original, allocator)) {
            assertValues(copy, 4, 5);
            // Cloning transfers the buffers, so the original vector is left with 0 values and the
            // copy alone holds 4 and 5.
            assertEquals(0, original.getVector("id").getValueCount());
        }
    }
}
