package org.apache.flink.kubernetes.utils;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * CPU cores and memory bytes of a node or of a reservation. merge and subtract change this spec
 * and return it; copy first to keep the original.
 */
public class KubernetesResourceSpec {

    public static final KubernetesResourceSpec ZERO = new KubernetesResourceSpec(0.0, BigDecimal.ZERO);

    private double cpu;

    private BigDecimal memory;

    public KubernetesResourceSpec(double cpu, BigDecimal memory) {
        this.cpu = cpu;
        this.memory = memory;
    }

    public double getCpu() {
        return cpu;
    }

    public BigDecimal getMemory() {
        return memory;
    }

    public KubernetesResourceSpec copy() {
        return new KubernetesResourceSpec(cpu, memory);
    }

    public KubernetesResourceSpec merge(KubernetesResourceSpec other) {
        cpu += other.cpu;
        memory = memory.add(other.memory);
        return this;
    }

    public KubernetesResourceSpec subtract(KubernetesResourceSpec other) {
        cpu -= other.cpu;
        memory = memory.subtract(other.memory);
        return this;
    }

    /**
     * True when this spec holds at least the other's CPU and memory.
     */
    public boolean suitableFor(KubernetesResourceSpec other) {
        return cpu >= other.cpu && memory.compareTo(other.memory) >= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KubernetesResourceSpec that = (KubernetesResourceSpec) o;
        return Double.compare(cpu, that.cpu) == 0 && memory.compareTo(that.memory) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpu, memory.stripTrailingZeros());
    }

    @Override
    public String toString() {
        return "KubernetesResourceSpec{cpu=" + cpu + ", memory=" + memory.toPlainString() + '}';
    }
}
