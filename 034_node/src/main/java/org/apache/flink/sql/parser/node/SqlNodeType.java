/*
 * Declares a fixed set of constants for classifying SQL nodes; declaration order fixes their
 * ordinal values.
 */
package org.apache.flink.sql.parser.node;

public enum  SqlNodeType {
	SOURCE,
	SINK,
	DIM,
	SELECT,
	FILTER,
	GROUP,
	JOIN,
	UNION,
	TOPN,
	CEP,
	UDTF,
	OTHER
	;
}
