package com.alibaba.ververica.connectors.common.util;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Runs a call again when it fails. */
public class RetryUtils {

    private static final Logger LOG = LoggerFactory.getLogger(RetryUtils.class);

    /**
     * Calls {@code callable} up to {@code maxAttempts} times, pausing {@code pauseMs} between
     * attempts (doubled after each failure when {@code exponentialBackoff}); the last failure is
     * thrown.
     */
    public static <T> T executeWithRetry(
            Callable<T> callable, int maxAttempts, long pauseMs, boolean exponentialBackoff)
            throws Exception {
        long pause = pauseMs;
        for (int attempt = 1; ; attempt++) {
            try {
                return callable.call();
            } catch (Exception e) {
                if (attempt >= maxAttempts) {
                    throw e;
                }
                LOG.warn("Attempt {} of {} failed, retrying in {} ms.", attempt, maxAttempts, pause, e);
                Thread.sleep(pause);
                if (exponentialBackoff) {
                    pause *= 2;
                }
            }
        }
    }

    private RetryUtils() {}
}
