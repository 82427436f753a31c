package org.apache.flink.table.planner.plan.rules.logical.enrich;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.flink.annotation.Internal;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.table.planner.calcite.FlinkContext;

/**
 * RelNode which has {@link EnrichedRexs} instance can be enriched by inferring new expression
 * according to origin expression.
 */
@Internal
public interface EnrichedRels {

    /** Conditions with fewer deterministic nodes than this use the disjunctive algorithm. */
    ConfigOption<Integer> TABLE_OPTIMIZER_PPD_DISJUNCTIVE_WHERE_CLAUSE_LENGTH =
            ConfigOptions.key("table.optimizer.ppd.disjunctive-where-clause-length")
                    .intType()
                    .defaultValue(35)
                    .withDescription(
                            "Node count below which join-predicate enrichment expands the"
                                    + " condition to disjunctive normal form.");

    /**
     * Each call creates new handler and rex instances.
     */
    static EnrichedRels filterJoin() {
        return new EnrichedFilterJoinRel(new EnrichedConjRex());
    }

    static EnrichedRels join() {
        return new EnrichedJoinRel(new EnrichedConjRex());
    }

    /**
     * Enrich related {@link RelNode}s according to contained {@link RexNode} field.
     *
     * @param relBuilder rel builder to build new {@link RelNode}.
     * @param relNodes related nodes.
     * @return enriched node. If not changed, the same origin node, otherwise new created node.
     */
    RelNode enrich(Config config, RelBuilder relBuilder, RelNode... relNodes);

    /** Config of the enriched rels. */
    final class Config {

        /**
         * Conditions with fewer than 35 deterministic nodes use the disjunctive algorithm.
         */
        static final Config DEFAULT =
                new Config(TABLE_OPTIMIZER_PPD_DISJUNCTIVE_WHERE_CLAUSE_LENGTH.defaultValue());

        private final int disjunctiveLength;

        public Config(int disjunctiveLength) {
            this.disjunctiveLength = disjunctiveLength;
        }

        /**
         * Requires the planner context to provide a FlinkContext, from which the configured length
         * is read.
         */
        public Config(RelOptRuleCall call) {
            this(
                    call.getPlanner()
                            .getContext()
                            .unwrap(FlinkContext.class)
                            .getTableConfig()
                            .getConfiguration()
                            .get(TABLE_OPTIMIZER_PPD_DISJUNCTIVE_WHERE_CLAUSE_LENGTH));
        }

        int disjunctiveLength() {
            return this.disjunctiveLength;
        }
    }
}
