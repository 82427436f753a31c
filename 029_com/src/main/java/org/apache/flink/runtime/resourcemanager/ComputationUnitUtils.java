/*
 * Converts between computation-unit counts and job and task manager counts using per-unit CPU and
 * memory sizes held in static fields, which init must set first. calcCU returns the units needed
 * for given managers, taking whichever of CPU or memory demands more; getAvailableTMs returns how
 * many task managers fit in a unit budget after job managers are subtracted.
 */
package org.apache.flink.runtime.resourcemanager;

import java.math.BigDecimal;
import java.math.MathContext;

import org.apache.flink.util.Preconditions;

public class ComputationUnitUtils {
    private static double cuCPU;
    private static BigDecimal cuMem;
    private static double tmCPU;
    private static BigDecimal tmMem;
    private static double jmCPU;
    private static BigDecimal jmMem;
    /**
     * Process-wide state: a later init overwrites the sizes for every caller.
     */
    private static boolean isInit = false;

    public static int calcCU(int numberOfTM, int numberOfJM) {
        Preconditions.checkState(isInit, "Information should be initialized before usage");
        double totalCPU = numberOfJM * jmCPU + numberOfTM * tmCPU;
        BigDecimal totalMem =
                jmMem.multiply(BigDecimal.valueOf(numberOfJM))
                        .add(tmMem.multiply(BigDecimal.valueOf(numberOfTM)));
        // Example: jmCPU 1, tmCPU 2, cuCPU 4 with 1 JM and 3 TMs gives 7/4, ceiled to 2; if memory
        // needs 2.5 units, 3 is returned.
        return (int)
                Math.max(
                        Math.ceil(totalCPU / cuCPU),
                        Math.ceil(totalMem.divide(cuMem, MathContext.DECIMAL64).doubleValue()));
    }

    public static int getAvailableTMs(int numberOfCU, int numberOfJM, boolean roundingUp) {
        if (numberOfCU == -1) {
            // -1 means no unit limit; checked before init, so it works uninitialized.
            return 10_000_000;
        }
        Preconditions.checkState(isInit, "Information should be initialized before usage");
        Preconditions.checkState(numberOfJM > 0, "There should be at least one JM");
        double cpu = numberOfCU * cuCPU - numberOfJM * jmCPU;
        BigDecimal mem =
                cuMem.multiply(BigDecimal.valueOf(numberOfCU))
                        .subtract(jmMem.multiply(BigDecimal.valueOf(numberOfJM)));
        double tmsByCpu = Math.floor(cpu / tmCPU);
        double tmsByMem = Math.floor(mem.divide(tmMem, MathContext.DECIMAL64).doubleValue());
        // Clamped to 0 when job managers alone exceed the budget.
        int result = Math.max(0, (int) Math.min(tmsByCpu, tmsByMem));
        if (roundingUp) {
            double usedCpu = tmCPU * result;
            BigDecimal usedMem = tmMem.multiply(BigDecimal.valueOf(result));
            // Adds one TM only when both CPU and memory leave strict leftover.
            if (usedCpu < cpu && usedMem.compareTo(mem) < 0) {
                result++;
            }
        }
        return result;
    }

    public static void init(
            double cpuCU, BigDecimal memCU, double cpuTM, BigDecimal memTM, double cpuJM, BigDecimal memJM) {
        cuCPU = cpuCU;
        cuMem = memCU;
        tmCPU = cpuTM;
        tmMem = memTM;
        jmCPU = cpuJM;
        jmMem = memJM;
        isInit = true;
    }
}
