package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.dpp.utils.CloseUtils;

import java.io.Closeable;

public final class CloseUtil {
    private CloseUtil() {
    }

    /**
     * Closes each quietly, in order; nulls are skipped.
     */
    public static void close(Closeable[] closeables) {
        for (Closeable closeable : closeables) {
            CloseUtils.close(closeable);
        }
    }
}
