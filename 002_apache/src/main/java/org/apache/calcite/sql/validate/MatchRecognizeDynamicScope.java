/*
 * Validator scope for a dynamic-mode MATCH_RECOGNIZE node. Name lookups go to the parent scope
 * through ListScope. getNode returns the wrapped clause as the node this scope covers.
 */
package org.apache.calcite.sql.validate;

import org.apache.calcite.sql.SqlNode;
import org.apache.flink.sql.parser.dql.SqlMatchRecognizeDynamic;

/**
 * Scope of Flink table match_recognize dynamic mode.
 */
public class MatchRecognizeDynamicScope extends ListScope {

	private final SqlMatchRecognizeDynamic matchRecognize;

	public MatchRecognizeDynamicScope(
			SqlValidatorScope parent,
			SqlMatchRecognizeDynamic matchRecognize) {
		super(parent);
		this.matchRecognize = matchRecognize;
	}

	@Override
	public SqlNode getNode() {
		return matchRecognize;
	}
}
