/*
 * Keeps, per partition, the processing time of its last value and one pending timer. registerTimer
 * starts the timer. updateLastMessageTime only moves the recorded time and does not reschedule.
 * When the timer fires, it either releases the partition or re-arms itself for the rest of the
 * idle time. unRegisterTimer drops both entries, after which containsPartition returns false.
 */
package org.apache.flink.odps.sink.datastream;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import org.apache.flink.api.common.operators.ProcessingTimeService;

/**
 * Releases a partition's resources once it got no value for {@code idleTimeout} ms: one
 * processing-time timer per partition, moved on while values keep coming.
 */
public class PartitionAutoReleaseHandler {

    private final ProcessingTimeService timeService;
    private final long idleTimeout;
    /**
     * Written on each value and read by the firing timer to work out the real deadline.
     */
    private final Map<String, Long> lastMessageTimes = new ConcurrentHashMap<>();
    /**
     * Holds the single pending timer of each partition; containsPartition answers from this map.
     */
    private final Map<String, ScheduledFuture<?>> timers = new ConcurrentHashMap<>();

    public PartitionAutoReleaseHandler(ProcessingTimeService timeService, long idleTimeout) {
        this.timeService = timeService;
        this.idleTimeout = idleTimeout;
    }

    public boolean containsPartition(String partition) {
        return timers.containsKey(partition);
    }

    public void updateLastMessageTime(String partition) {
        lastMessageTimes.put(partition, timeService.getCurrentProcessingTime());
    }

    /** Runs {@code release} once the partition has been idle for the timeout. */
    public void registerTimer(String partition, Runnable release) {
        // putIfAbsent keeps a time that updateLastMessageTime already recorded.
        lastMessageTimes.putIfAbsent(partition, timeService.getCurrentProcessingTime());
        schedule(partition, release, timeService.getCurrentProcessingTime() + idleTimeout);
    }

    private void schedule(String partition, Runnable release, long time) {
        timers.put(partition, timeService.registerTimer(time, now -> {
            // With a 1000 ms timeout, a timer set at 0 fires at 1000. If the last value came at
            // 600, due is 1600, which is later than now, so the timer is set again for 1600 and
            // releases then if no value came in between. A missing entry counts as a value now, so
            // the timer is re-armed.
            long due = lastMessageTimes.getOrDefault(partition, now) + idleTimeout;
            if (now >= due) {
                // Both entries are dropped before the release runs, so a value that arrives
                // afterwards finds no timer and registers a new one.
                unRegisterTimer(partition);
                release.run();
            } else {
                schedule(partition, release, due);
            }
        }));
    }

    public void unRegisterTimer(String partition) {
        ScheduledFuture<?> timer = timers.remove(partition);
        if (timer != null) {
            // cancel(false) does not interrupt a callback that is already running.
            timer.cancel(false);
        }
        lastMessageTimes.remove(partition);
    }
}
