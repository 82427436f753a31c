package org.apache.flink.table.connector.source;

import java.io.Serializable;

/**
 * Tells a lookup source which rows the current subtask keeps in its cache, so that a cache can be
 * sharded over the subtasks. No planner of Flink 1.20 hands one in; sources keep it as given.
 *
 * @param <T> the row type
 */
public interface KeyGroupPruner<T> extends Serializable {}
