/*
 * Writes the local node's cached query dump to a new file under a configured directory and returns
 * that file's name. The directory is created if it is missing, and it must then be a writable
 * directory, or an exception is thrown before anything is written. The content comes from the
 * indices query cache's dumpCacheQueries.
 */
package com.huawei.search;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.indices.IndicesService;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DumpQueryCacheService {
    private static final Logger logger = LogManager.getLogger(DumpQueryCacheService.class);
    private static final String CACHE_DUMP_FILE_PREFIX = "cached_queries.dump.";
    private IndicesService indicesService;
    private final Path cacheDumpPath;

    public DumpQueryCacheService(IndicesService indicesService, Path cacheDumpPath) {
        this.indicesService = indicesService;
        this.cacheDumpPath = cacheDumpPath;
    }

    public String dumpLocalCacheQueries() {
        // Two-digit year, day, month, hour, minute and second; because the resolution is one
        // second, two dumps in the same second get the same name, and the second overwrites the
        // first.
        DateFormat df = new SimpleDateFormat("yy-dd-MM-HH-mm-ss");
        Date now = new Date();
        String fileName = CACHE_DUMP_FILE_PREFIX + df.format(now);

        if (!Files.exists(cacheDumpPath)) {
            try {
                // Files.createDirectory creates only the last path element, so it fails if the
                // parent directory is missing.
                Files.createDirectory(cacheDumpPath);
            } catch (IOException e) {
                logger.error("IOException is thrown when creating non-exist dump directory" + cacheDumpPath.toString(), e);
                throw new IllegalStateException("IOException is thrown when creating non-exist dump directory, check further details at target data node's log");
            }
        }
        if (!Files.isDirectory(cacheDumpPath)) {
            throw new IllegalArgumentException("cache dump directory " + cacheDumpPath.getFileName() + " is not a directory");
        }
        if (!Files.isWritable(cacheDumpPath)) {
            throw new IllegalArgumentException("cache dump directory " + cacheDumpPath.getFileName() + " is not writable");
        }
        Path dumpFile = cacheDumpPath.resolve(fileName);
        try {
            // getBytes uses the platform default charset; CREATE with TRUNCATE_EXISTING replaces
            // any file of the same name.
            Files.write(dumpFile, indicesService.getIndicesQueryCache().dumpCacheQueries().getBytes(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            logger.error("IOException is thrown when trying to dump cached queries, details: ", e);
            throw new IllegalStateException("IOException is thrown when trying to dump cached queries, check log in requested date node for further details");
        }

        // Only the bare file name is returned, not the full path.
        return fileName;
    }
}
