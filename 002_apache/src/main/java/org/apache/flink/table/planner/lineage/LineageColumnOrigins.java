package org.apache.flink.table.planner.lineage;

import java.util.Arrays;
import java.util.Set;

import org.apache.calcite.rel.core.Correlate;
import org.apache.calcite.rel.metadata.BuiltInMetadata;
import org.apache.calcite.rel.metadata.ChainedRelMetadataProvider;
import org.apache.calcite.rel.metadata.JaninoRelMetadataProvider;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.RelColumnOrigin;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.flink.table.planner.plan.metadata.FlinkDefaultRelMetadataProvider;
import org.apache.flink.table.planner.plan.nodes.calcite.WatermarkAssigner;

/**
 * Column origins through the nodes the planner's default metadata has no column-origin handler
 * for: a watermark assigner and the correlate of a lookup join. Every other node is answered by
 * the planner's default metadata.
 */
public class LineageColumnOrigins implements MetadataHandler<BuiltInMetadata.ColumnOrigin> {

    private static final JaninoRelMetadataProvider PROVIDER =
            JaninoRelMetadataProvider.of(
                    ChainedRelMetadataProvider.of(
                            Arrays.asList(
                                    ReflectiveRelMetadataProvider.reflectiveSource(
                                            new LineageColumnOrigins(),
                                            BuiltInMetadata.ColumnOrigin.Handler.class),
                                    FlinkDefaultRelMetadataProvider.INSTANCE())));

    /** A metadata query over the planner's default metadata with these handlers in front. */
    public static RelMetadataQuery metadataQuery() {
        return new RelMetadataQuery(PROVIDER);
    }

    @Override
    public MetadataDef<BuiltInMetadata.ColumnOrigin> getDef() {
        return BuiltInMetadata.ColumnOrigin.DEF;
    }

    /** The assigner keeps its input's columns in place. */
    public Set<RelColumnOrigin> getColumnOrigins(
            WatermarkAssigner rel, RelMetadataQuery mq, int iOutputColumn) {
        return mq.getColumnOrigins(rel.getInput(), iOutputColumn);
    }

    /** The left input's columns come first, then the right input's. */
    public Set<RelColumnOrigin> getColumnOrigins(
            Correlate rel, RelMetadataQuery mq, int iOutputColumn) {
        int leftCount = rel.getLeft().getRowType().getFieldCount();
        return iOutputColumn < leftCount
                ? mq.getColumnOrigins(rel.getLeft(), iOutputColumn)
                : mq.getColumnOrigins(rel.getRight(), iOutputColumn - leftCount);
    }
}
