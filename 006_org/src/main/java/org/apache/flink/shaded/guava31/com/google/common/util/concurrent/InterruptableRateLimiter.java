package org.apache.flink.shaded.guava31.com.google.common.util.concurrent;

import java.util.concurrent.TimeUnit;

import org.apache.flink.shaded.guava31.com.google.common.base.Stopwatch;

/**
 * A {@link RateLimiter} whose waits can be ended early: {@link #wakeUp()} ends the waits that are
 * current at once, and so does an interrupt of the waiting thread (its interrupt flag stays set).
 * Permits reserved by an ended wait stay reserved. It lives in the rate limiter's package to reach
 * its sleeping stopwatch.
 */
public final class InterruptableRateLimiter {

    private final WakeableStopwatch stopwatch;
    private final RateLimiter rateLimiter;

    private InterruptableRateLimiter(WakeableStopwatch stopwatch, double permitsPerSecond) {
        this.stopwatch = stopwatch;
        this.rateLimiter = RateLimiter.create(permitsPerSecond, stopwatch);
    }

    public static InterruptableRateLimiter create(double permitsPerSecond) {
        return new InterruptableRateLimiter(new WakeableStopwatch(), permitsPerSecond);
    }

    /** Acquires the permits, waiting as a rate limiter does; returns the seconds spent waiting. */
    public double acquireInterruptibly(int permits) {
        return rateLimiter.acquire(permits);
    }

    /** Ends the current waits of {@link #acquireInterruptibly(int)} at once. */
    public void wakeUp() {
        stopwatch.wakeUp();
    }

    private static final class WakeableStopwatch extends RateLimiter.SleepingStopwatch {
        private final Stopwatch stopwatch = Stopwatch.createStarted();
        private long wakeUps;

        @Override
        protected long readMicros() {
            return stopwatch.elapsed(TimeUnit.MICROSECONDS);
        }

        @Override
        protected synchronized void sleepMicrosUninterruptibly(long micros) {
            final long wakeUpsAtStart = wakeUps;
            final long deadline = System.nanoTime() + TimeUnit.MICROSECONDS.toNanos(micros);
            long left;
            while (wakeUps == wakeUpsAtStart && (left = deadline - System.nanoTime()) > 0) {
                try {
                    TimeUnit.NANOSECONDS.timedWait(this, left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        synchronized void wakeUp() {
            wakeUps++;
            notifyAll();
        }
    }
}
