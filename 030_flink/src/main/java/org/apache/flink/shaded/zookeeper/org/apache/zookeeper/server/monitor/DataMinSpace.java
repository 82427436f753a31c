/*
 * Holds two minimum-space thresholds, one for the data directory and one for the data log
 * directory, set only by the constructor and read back through getters.
 */
package org.apache.flink.shaded.zookeeper.org.apache.zookeeper.server.monitor;

class DataMinSpace {
    private double dataDirMinSpace;
    private double dataLogDirMinSpace;

    /**
     * Both values are stored exactly as passed, with no range or sign check.
     */
    public DataMinSpace(double dataDirMinSpace, double dataLogDirMinSpace) {
        this.dataDirMinSpace = dataDirMinSpace;
        this.dataLogDirMinSpace = dataLogDirMinSpace;
    }

    public double getDataDirMinSpace() {
        return dataDirMinSpace;
    }

    public double getDataLogDirMinSpace() {
        return dataLogDirMinSpace;
    }
}
