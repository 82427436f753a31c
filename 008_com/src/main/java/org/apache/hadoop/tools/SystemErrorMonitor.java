/*
 * Runs a daemon thread that repeatedly checks how many file descriptors this JVM has open against
 * its limit. It logs a warning above 90% and ends the process once the limit is reached. The
 * caller must start the returned thread; each pass checks the count first, then sleeps.
 */
package org.apache.hadoop.tools;

import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import org.apache.hadoop.util.ExitUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SystemErrorMonitor {

    public static final String SYSTEM_MONITOR_PREFIX = "system.error-monitor.";

    public static final String MR_SYSTEM_ERROR_INTERVAL_SECONDS =
            SYSTEM_MONITOR_PREFIX + "check-period-sec";

    public static final int DEFAULT_MR_SYSTEM_ERROR_INTERVAL_SECONDS = 60;

    private static final Logger LOG = LoggerFactory.getLogger(SystemErrorMonitor.class);


    /**
     * Creates system error monitor Thread
     */
    public static Thread createSystemErrorMonitorThread(int rmMaxFileDescriptorsCheckPeriod) {

        Thread monitorThread = new Thread("system-error-monitor") {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    checkFileDescriptorLimit();
                    try {
                        // The argument goes straight to Thread.sleep, so it is read as
                        // milliseconds.
                        Thread.sleep(rmMaxFileDescriptorsCheckPeriod);
                    } catch (InterruptedException e) {
                        LOG.info("{} thread interrupted! Exiting.",
                                Thread.currentThread().getName());
                        // Catching InterruptedException clears the interrupt flag; setting it
                        // again lets the loop condition see it and stop the thread.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        // As a daemon, this thread does not keep the JVM alive after other threads finish.
        monitorThread.setDaemon(true);
        return monitorThread;
    }

    private static void checkFileDescriptorLimit() {
        try {
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            // On platforms whose bean is not the Unix variant, no check happens at all.
            if (osBean instanceof UnixOperatingSystemMXBean) {
                UnixOperatingSystemMXBean unixBean = (UnixOperatingSystemMXBean) osBean;
                long openFdCount = unixBean.getOpenFileDescriptorCount();
                long maxFdCount = unixBean.getMaxFileDescriptorCount();
                if (openFdCount >= maxFdCount) {
                    LOG.warn("Too many open files in system, reached {}", maxFdCount);
                    ExitUtil.terminate(1, "Too many open files in system, reached " + maxFdCount);
                }
                // For example, 950 open of 1024 gives about 0.928, logged as roughly 92.8%.
                double percent = ((double) openFdCount) / maxFdCount;
                if (percent > 0.9) {
                    LOG.warn("Reached {}% of maximum unix file descriptors", percent * 100);
                }
            }
        } catch (Throwable e) {
            LOG.warn("Can't check unix max files descriptors! ", e);
            // A failure whose message contains this errno 23 text is treated as running out of
            // descriptors, so the process is ended too.
            if (e.getMessage() != null &&
                    e.getMessage().contains("errno: 23 error: Unable to open directory")
            ) {
                LOG.warn("Too many open files in system ");
                ExitUtil.terminate(1, "Too many open files in system");
            }
        }
    }

}
