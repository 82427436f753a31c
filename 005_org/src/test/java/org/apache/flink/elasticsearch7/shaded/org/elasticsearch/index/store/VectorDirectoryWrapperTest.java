/*
 * Writes Lucene codec files, with a header, 100 data bytes, a vint and a footer, through
 * VectorDirectoryWrapper over an FSDirectory in a temporary folder, and compares them with the
 * same file written to a plain in-memory directory. The first test follows one file from a
 * recovery name, through the rename into place, to reads, checksum reads and deletion. It checks
 * the on-disk size, the backup copy, the listed names and the bytes read back at each step. The
 * second test deletes a scalar file that was never renamed and so has no backup.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.store;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.codecs.CodecUtil;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.ChecksumIndexInput;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.Directory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.FSDirectory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.IOContext;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.IndexInput;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.IndexOutput;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J8: vector files through the wrapper over an FSDirectory: footer-less on disk, backed up, whole on read. */
class VectorDirectoryWrapperTest {

    /** A codec file as Lucene writes one: header, a large and a small write, footer. */
    private static void write(Directory dir, String name) throws IOException {
        try (IndexOutput out = dir.createOutput(name, IOContext.DEFAULT)) {
            CodecUtil.writeHeader(out, "vec", 1);
            // The 100 bytes follow i * 7, cast to a byte, so they wrap around and a shifted or
            // truncated read would show up as different content.
            byte[] codes = new byte[100];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = (byte) (i * 7);
            }
            out.writeBytes(codes, codes.length);
            // 300 needs two bytes as a vint, which adds a short write after the large one.
            out.writeVInt(300);
            CodecUtil.writeFooter(out);
        }
    }

    private static byte[] readAll(IndexInput in) throws IOException {
        byte[] bytes = new byte[(int) in.length()];
        in.readBytes(bytes, 0, bytes.length);
        return bytes;
    }

    @Test
    void vectorFileIsStoredWithoutFooterBackedUpAndReadWhole(@TempDir Path tmp) throws IOException {
        ByteBuffersDirectory plain = new ByteBuffersDirectory();
        // The plain directory stores the file as Lucene writes it, and its bytes are the reference
        // for every later comparison.
        write(plain, "codes");
        byte[] lucene;
        try (IndexInput in = plain.openInput("codes", IOContext.DEFAULT)) {
            lucene = readAll(in);
        }

        VectorDirectoryWrapper dir = new VectorDirectoryWrapper(FSDirectory.open(tmp), LogManager.getLogger("vector"), false);
        // The name starts with a recovery prefix; the rename below moves the file to the same path
        // without that prefix.
        String recovered = "recovery.r1._0.vecdir/scalar/codes";
        String name = "_0.vecdir/scalar/codes";
        write(dir, recovered);
        // On disk the file is shorter than the reference by exactly the footer length (16 bytes
        // for CodecUtil), so the footer is not stored.
        assertEquals(lucene.length - CodecUtil.footerLength(), Files.size(tmp.resolve(recovered)));

        dir.rename(recovered, name);
        // The rename removes the whole recovery directory, not only the file.
        assertFalse(Files.exists(tmp.resolve("recovery.r1._0.vecdir")));
        assertTrue(Files.exists(tmp.resolve("_0.vecdir/scalar/scalar_bak/codes")));
        // Only the logical name is listed; the backup copy under scalar_bak is not.
        assertArrayEquals(new String[] {name}, dir.listAll());

        try (IndexInput in = dir.openInput(name, IOContext.DEFAULT)) {
            // Reading gives back all reference bytes, footer included, although the footer is not
            // on disk.
            assertArrayEquals(lucene, readAll(in));
        }
        try (IndexInput in = dir.openInput(name, IOContext.DEFAULT)) {
            // retrieveChecksum reads the checksum from the footer, so both directories must
            // present identical footers.
            assertEquals(CodecUtil.retrieveChecksum(plain.openInput("codes", IOContext.DEFAULT)), CodecUtil.retrieveChecksum(in));
        }
        try (ChecksumIndexInput in = dir.openChecksumInput(name, IOContext.DEFAULT)) {
            // After the header has been checked, the remaining bytes must match the tail of the
            // reference file.
            CodecUtil.checkHeader(in, "vec", 1, 1);
            byte[] rest = new byte[(int) (in.length() - in.getFilePointer())];
            in.readBytes(rest, 0, rest.length);
            assertArrayEquals(Arrays.copyOfRange(lucene, lucene.length - rest.length, lucene.length), rest);
        }

        dir.deleteFile(name);
        // Deleting the logical name leaves nothing listed.
        assertEquals(0, dir.listAll().length);
    }

    @Test
    void scalarFileWithoutBackupIsDeleted(@TempDir Path tmp) throws IOException {
        VectorDirectoryWrapper dir = new VectorDirectoryWrapper(FSDirectory.open(tmp), LogManager.getLogger("vector"), false);
        String name = "_0.vecdir/scalar/codes";
        write(dir, name);
        // This file was written under its final name and never renamed, so it has no backup, and
        // deletion still removes it from disk.
        dir.deleteFile(name);
        assertFalse(Files.exists(tmp.resolve(name)));
    }
}
