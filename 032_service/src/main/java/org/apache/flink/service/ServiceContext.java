/*
 * Exposes a service's registry, metric group, instance count and the current instance's index.
 */
package org.apache.flink.service;

import org.apache.flink.metrics.MetricGroup;

public interface ServiceContext {
    ServiceRegistry getRegistry();
    MetricGroup getMetricGroup();

    int getNumberOfInstances();
    int getIndexOfCurrentInstance();
}
