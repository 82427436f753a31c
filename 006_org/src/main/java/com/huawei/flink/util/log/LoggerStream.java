/*
 * An OutputStream that buffers the bytes written to it and sends each completed line as one
 * message to an SLF4J logger. The level string picks error or info logging.
 */
package com.huawei.flink.util.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;

public class LoggerStream extends OutputStream {
    protected static final byte[] LINE_SEPERATOR_BYTES = System.getProperty("line.separator").getBytes();
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private Logger logger;
    private String level;

    public LoggerStream(Logger logger, String level) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        this.logger = logger;
        this.level = level;
    }

    @Override
    public void write(int b) throws IOException {
        // Only the last byte of the platform line separator ends a line. With "\r\n", the '\r'
        // stays in the buffer and appears in the message. Bytes after the last separator stay
        // buffered, because nothing flushes them.
        if (b == LINE_SEPERATOR_BYTES[LINE_SEPERATOR_BYTES.length - 1]) {
            // A null level throws NullPointerException here. Any level other than "ERROR" logs at
            // info.
            switch (level) {
                case "ERROR":
                    logger.error(baos.toString());
                    break;
                case "INFO": // 当前仅支持info和error两种日志级别
                default:
                    logger.info(baos.toString());
                    break;
            }
            baos.reset();
        } else {
            baos.write(b);
        }
    }
}
