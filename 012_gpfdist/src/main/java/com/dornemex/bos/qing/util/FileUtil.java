/*
 * Makes a File for a path string.
 */
package com.dornemex.bos.qing.util;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    public static File newFile(String path) {
        return new File(path);
    }
}
