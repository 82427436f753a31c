package org.apache.flink.service;

import org.apache.flink.annotation.PublicEvolving;

/**
 * Marks a service part that has a life cycle; {@link ServiceRegistry} extends it.
 */
@PublicEvolving
public interface LifeCycleAware {
}
