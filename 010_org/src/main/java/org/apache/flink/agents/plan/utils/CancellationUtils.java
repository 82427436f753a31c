package org.apache.flink.agents.plan.utils;

import java.util.concurrent.CancellationException;

import org.apache.flink.util.ExceptionUtils;

/** Tells cancellations and interruptions apart from ordinary failures, through the cause chain. */
public final class CancellationUtils {
    private CancellationUtils() {}

    /** A CancellationException or InterruptedException, itself or as a cause. */
    public static boolean isCancellation(Throwable error) {
        return ExceptionUtils.findThrowable(
                        error,
                        t -> t instanceof CancellationException || t instanceof InterruptedException)
                .isPresent();
    }

    /** An interruption, e.g. a CancellationException caused by an InterruptedException. */
    public static boolean isInterruption(Throwable error) {
        return ExceptionUtils.findThrowable(error, InterruptedException.class).isPresent();
    }
}
