/*
 * Runs the monitor thread briefly, then interrupts it and checks that it stops without having
 * called terminate.
 */
package org.apache.hadoop.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.hadoop.util.ExitUtil;
import org.junit.jupiter.api.Test;

class SystemErrorMonitorTest {

    @Test
    void daemonChecksUntilInterrupted() throws Exception {
        // ExitUtil then records a terminate instead of ending the JVM, so terminateCalled can be
        // asserted.
        ExitUtil.disableSystemExit();
        Thread monitor = SystemErrorMonitor.createSystemErrorMonitorThread(10);
        assertTrue(monitor.isDaemon());
        monitor.start();
        Thread.sleep(100);
        monitor.interrupt();
        monitor.join(5000);
        assertFalse(monitor.isAlive());
        assertFalse(ExitUtil.terminateCalled());
    }
}
