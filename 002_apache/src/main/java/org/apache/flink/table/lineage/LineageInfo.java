package org.apache.flink.table.lineage;

/** Lineage gathered from operations: the nodes (tables) and the edges between them. */
public interface LineageInfo {}
