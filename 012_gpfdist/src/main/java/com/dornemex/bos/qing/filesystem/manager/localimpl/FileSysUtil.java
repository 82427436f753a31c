package com.dornemex.bos.qing.filesystem.manager.localimpl;

import java.io.File;

/**
 * Paths of the local file store, rooted at the system property qing.filesystem.local.root
 * (default: qing under java.io.tmpdir).
 */
public final class FileSysUtil {
    private FileSysUtil() {
    }

    /**
     * The store-relative path (starting with a separator) under the root.
     */
    public static String getAbsoluteFilePath(String relativePath) {
        String root = System.getProperty("qing.filesystem.local.root",
                System.getProperty("java.io.tmpdir") + File.separator + "qing");
        return new File(root + relativePath).getAbsolutePath();
    }

    /**
     * Creates the directory and its missing parents; true when it exists afterwards.
     */
    public static boolean createAbsolutePathDir(String absolutePath) {
        File dir = new File(absolutePath);
        return dir.mkdirs() || dir.isDirectory();
    }
}
