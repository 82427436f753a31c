package org.apache.flink.runtime.resourcemanager;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * J6 of 029_com: computation units of a cluster (1 CU = 4 CPU, 16 GB; TM 2 CPU, 4 GB; JM 1 CPU, 8 GB).
 */
class ComputationUnitUtilsTest {

    @Test
    void unitsAndTaskManagersFollowTheScarcerResource() {
        ComputationUnitUtils.init(4, BigDecimal.valueOf(16), 2, BigDecimal.valueOf(4), 1, BigDecimal.valueOf(8));
        assertEquals(3, ComputationUnitUtils.calcCU(5, 1));    // CPU-bound: 11 CPU, 28 GB
        assertEquals(2, ComputationUnitUtils.calcCU(0, 3));    // memory-bound: 3 CPU, 24 GB
        assertEquals(1, ComputationUnitUtils.getAvailableTMs(1, 1, false));   // 3 CPU, 8 GB left
        assertEquals(2, ComputationUnitUtils.getAvailableTMs(1, 1, true));    // both have room for part of one more
        assertEquals(5, ComputationUnitUtils.getAvailableTMs(3, 2, true));    // 10 CPU fit exactly: no rounding up
        assertEquals(0, ComputationUnitUtils.getAvailableTMs(1, 5, false));   // the JMs alone exceed the unit
        assertEquals(10_000_000, ComputationUnitUtils.getAvailableTMs(-1, 1, false));
    }
}
