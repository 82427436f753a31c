/*
 * Turns Arrow VectorSchemaRoot batches into forms that can be logged or saved, and reads them
 * back. One batch is either written in the Arrow stream format and Base64-encoded into a string,
 * or written in the Arrow file format to a path. Reading loads one batch through an Arrow reader
 * and then moves its buffers into a newly created root, because the reader's own root is freed
 * when the reader closes. File reads share one static allocator, while Base64 loads use the
 * allocator the caller passes. A separate helper sends a throwable's stack trace to the error log.
 */
package org.apache.flink.odps.util;

import flink_connector_odps.org.apache.arrow.memory.BufferAllocator;
import flink_connector_odps.org.apache.arrow.memory.RootAllocator;
import flink_connector_odps.org.apache.arrow.vector.FieldVector;
import flink_connector_odps.org.apache.arrow.vector.VectorSchemaRoot;
import flink_connector_odps.org.apache.arrow.vector.ipc.ArrowFileReader;
import flink_connector_odps.org.apache.arrow.vector.ipc.ArrowFileWriter;
import flink_connector_odps.org.apache.arrow.vector.ipc.ArrowStreamReader;
import flink_connector_odps.org.apache.arrow.vector.ipc.ArrowStreamWriter;
import flink_connector_odps.org.apache.arrow.vector.types.pojo.Schema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArrowDebugUtils {
    private static final Logger LOG = LoggerFactory.getLogger(ArrowDebugUtils.class);
    // Allocator of the relocated Arrow this class works on; it backs the roots read from files.
    private static final RootAllocator ROOT_ALLOCATOR = new RootAllocator();
    
    /**
     * Writes exactly one batch holding the root's current rows. A null root is logged and yields
     * an empty string rather than an exception, so callers cannot tell it apart from a failed
     * capture by the result alone.
     */
    public static String saveVectorSchemaRootToBase64(VectorSchemaRoot root) throws IOException {
        if (root == null) {
            LOG.error("[arrowdebug] get null vector");
            return "";
        }

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try (ArrowStreamWriter writer = new ArrowStreamWriter(root, null, outStream)) {
            writer.start();
            writer.writeBatch();
            writer.end();
            outStream.flush();
        }

        byte[] arrowBytes = outStream.toByteArray();
        return Base64.getEncoder().encodeToString(arrowBytes);
    }

    /**
     * Moves rather than copies: after each transfer the original's vectors are left empty and the
     * copy owns the buffers. The caller must close the returned root and should not read data from
     * the original. Vectors are matched by position, which relies on the copy being built from the
     * same schema.
     */
    public static VectorSchemaRoot cloneVectorSchemaRoot(VectorSchemaRoot original, RootAllocator allocator) {
        // 1. 复制 Schema
        Schema originalSchema = original.getSchema();
        VectorSchemaRoot copy = VectorSchemaRoot.create(originalSchema, allocator);

        // 2. 转移数据（缓冲区所有权转移到副本）
        for (int i = 0; i < original.getFieldVectors().size(); i++) {
            FieldVector originalVector = original.getVector(i);
            FieldVector copyVector = copy.getVector(i);
            originalVector.makeTransferPair(copyVector).transfer();
        }

        // 3. 复制 Row Count
        copy.setRowCount(original.getRowCount());

        return copy;
    }

    /**
     * Only the first batch in the stream is loaded, and any later batches are ignored. The
     * returned root is allocated from the given allocator, and the caller must close it.
     */
    public static VectorSchemaRoot loadVectorSchemaRootFromBase64(String base64, BufferAllocator allocator) throws IOException {
        if (base64 == null || base64.isEmpty()) {
            throw new IllegalArgumentException("Base64 string is null or empty!");
        }
    
        // 1. 解码 Base64 字符串为二进制数据
        byte[] decodedBytes = Base64.getDecoder().decode(base64);
    
        // 2. 将解码后的二进制数据转换为 VectorSchemaRoot
        ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedBytes);
        try (ArrowStreamReader reader = new ArrowStreamReader(inputStream, allocator)) {
            // 读取 VectorSchemaRoot
            reader.loadNextBatch();
            VectorSchemaRoot root = reader.getVectorSchemaRoot();
    
            VectorSchemaRoot clonedRoot = VectorSchemaRoot.create(root.getSchema(), allocator);
            for (FieldVector originalVector : root.getFieldVectors()) {
                // Vectors are matched by field name here, not by position as in
                // cloneVectorSchemaRoot.
                FieldVector clonedVector = clonedRoot.getVector(originalVector.getField().getName());
                originalVector.makeTransferPair(clonedVector).transfer();
            }
            clonedRoot.setRowCount(root.getRowCount());
            
            return clonedRoot;
        }
    }

    /**
     * Puts the whole trace, including causes, into a single error log entry instead of one entry
     * per line.
     */
    public static void logStackTrace(Throwable throwable) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        throwable.printStackTrace(ps);
        String stackTrace = baos.toString();
        LOG.error(stackTrace);
    }

    /**
     * Creates or overwrites the file. It writes one batch from the root's current contents in the
     * random-access file format, unlike the stream format used for Base64.
     */
    public static void writeVectorSchemaRootToFile(VectorSchemaRoot root, String filePath) throws Exception {
        File file = new File(filePath);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             ArrowFileWriter writer = new ArrowFileWriter(root, null, fileOutputStream.getChannel())) {
            writer.start();
            writer.writeBatch();
            writer.end();
        }
    }

    /**
     * Only the first record batch is read. The result lives in the shared static allocator, so the
     * caller must close it, or its memory stays held there.
     */
    public static VectorSchemaRoot readVectorSchemaRootFromFile(String filePath) throws Exception {
        File file = new File(filePath);
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ArrowFileReader reader = new ArrowFileReader(fileInputStream.getChannel(), ROOT_ALLOCATOR)) {
            VectorSchemaRoot root = reader.getVectorSchemaRoot();
            // Fills the root fetched above in place, so getting it before loading still sees the
            // data.
            reader.loadNextBatch();
            // The reader frees its own root on close, so the data is moved into a new root first.
            return cloneVectorSchemaRoot(root, ROOT_ALLOCATOR);
        }
    }
}
