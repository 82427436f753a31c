/*
 * Drives a UsSizeAndTimeBasedRollingPolicy through a real logback RollingFileAppender in a
 * temporary directory. The test writes enough lines to pass the size limit several times, then
 * reads the first gzip archive back to check that it holds the start of the log.
 */
package com.huawei.us.common.log.logback.rollingpolicy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.core.ContextBase;
import ch.qos.logback.core.encoder.EchoEncoder;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.util.FileSize;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsSizeAndTimeBasedRollingPolicyTest {

    @Test
    void rollsBySizeIntoGzipArchives(@TempDir Path dir) throws Exception {
        ContextBase context = new ContextBase();
        RollingFileAppender<String> appender = new RollingFileAppender<>();
        appender.setContext(context);
        appender.setFile(dir.resolve("app.log").toString());
        EchoEncoder<String> encoder = new EchoEncoder<>();
        encoder.setContext(context);
        encoder.start();
        appender.setEncoder(encoder);
        UsSizeAndTimeBasedRollingPolicy<String> policy = new UsSizeAndTimeBasedRollingPolicy<>();
        policy.setContext(context);
        policy.setParent(appender);
        // The .gz suffix makes logback gzip each archive, and %i numbers the archives of one date
        // starting at 0.
        policy.setFileNamePattern(dir.resolve("app.%d{yyyy-MM-dd}.%i.log.gz").toString());
        policy.setMaxFileSize(FileSize.valueOf("1KB"));
        policy.start();
        appender.setRollingPolicy(policy);
        appender.start();
        // Each line is "line N " plus 40 x's and the encoder's line separator, about 50 bytes, so
        // 300 lines come to roughly 15KB, well over the 1KB limit.
        for (int i = 0; i < 300; i++) {
            appender.doAppend("line " + i + " " + "x".repeat(40));
        }
        appender.stop(); // waits for the compression

        List<Path> archives;
        try (Stream<Path> files = Files.list(dir)) {
            // Index 0 marks the first archive of a date, which should begin with the first line
            // written.
            archives = files.filter(f -> f.toString().endsWith(".0.log.gz")).collect(Collectors.toList());
        }
        assertFalse(archives.isEmpty());
        try (InputStream in = new GZIPInputStream(Files.newInputStream(archives.get(0)))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("line 0 xxx"));
        }
    }
}
