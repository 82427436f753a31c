/*
 * Builds the streaming node that reads one named side output from its single input and emits those
 * rows as its own stream, typed by the node's output row type. The node can be created directly
 * from planner values, which gives it a fresh id, a fresh context and a persisted config. It can
 * also be rebuilt from a serialized plan through the JSON creator; both paths set the same fields.
 * At translation the input edge is translated first. An OutputTag made from the tag name and
 * output type then selects the side output, and the transformation metadata for the "SideOutput"
 * key is filled in before the transformation is returned.
 */
package org.apache.flink.table.planner.plan.nodes.exec.stream;

import java.util.Collections;
import java.util.List;

import org.apache.flink.FlinkVersion;
import org.apache.flink.api.dag.Transformation;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.annotation.JsonCreator;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.annotation.JsonProperty;
import org.apache.flink.streaming.api.transformations.SideOutputTransformation;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.planner.delegation.PlannerBase;
import org.apache.flink.table.planner.plan.nodes.exec.ExecEdge;
import org.apache.flink.table.planner.plan.nodes.exec.ExecNodeBase;
import org.apache.flink.table.planner.plan.nodes.exec.ExecNodeConfig;
import org.apache.flink.table.planner.plan.nodes.exec.ExecNodeContext;
import org.apache.flink.table.planner.plan.nodes.exec.ExecNodeMetadata;
import org.apache.flink.table.planner.plan.nodes.exec.InputProperty;
import org.apache.flink.table.planner.plan.nodes.exec.SingleTransformationTranslator;
import org.apache.flink.table.planner.plan.utils.ExecNodeMetadataUtil;
import org.apache.flink.table.runtime.typeutils.InternalTypeInfo;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.OutputTag;
import org.apache.flink.util.Preconditions;

@ExecNodeMetadata(
        name = "stream-exec-side-output",
        version = 1,
        producedTransformations = StreamExecSideOutput.SIDE_OUTPUT_TRANSFORMATION,
        minPlanVersion = FlinkVersion.v1_15,
        minStateVersion = FlinkVersion.v1_15)
public class StreamExecSideOutput extends ExecNodeBase<RowData>
        implements SingleTransformationTranslator<RowData> {

    /**
     * Key shared by producedTransformations in the annotation and by createTransformationMeta at
     * translation, so the two must stay equal.
     */
    public static final String SIDE_OUTPUT_TRANSFORMATION = "SideOutput";

    public static final String FIELD_NAME_TAG = "tag";

    static {
        // Flink 1.20 keeps the list of its exec nodes in ExecNodeMetadataUtil: this node joins it.
        ExecNodeMetadataUtil.execNodes().add(StreamExecSideOutput.class);
        ExecNodeMetadataUtil.addTestNode(StreamExecSideOutput.class);
    }

    /**
     * Name of the side output to read; it is serialized under "tag" so a restored plan selects the
     * same output.
     */
    @JsonProperty(FIELD_NAME_TAG)
    private final String tag;

    public StreamExecSideOutput(
            String tag,
            ReadableConfig tableConfig,
            InputProperty inputProperty,
            RowType outputType,
            String description) {
        // Wraps the one input property in a single-element list, which the size check in
        // translateToPlanInternal expects.
        this(
                ExecNodeContext.newNodeId(),
                ExecNodeContext.newContext(StreamExecSideOutput.class),
                ExecNodeContext.newPersistedConfig(StreamExecSideOutput.class, tableConfig),
                Collections.singletonList(inputProperty),
                outputType,
                description,
                tag);
    }

    /**
     * Creator for plan deserialization: each parameter is bound to its serialized field name, and
     * the tag is read back alongside the base fields.
     */
    @JsonCreator
    protected StreamExecSideOutput(
            @JsonProperty(FIELD_NAME_ID) int id,
            @JsonProperty(FIELD_NAME_TYPE) ExecNodeContext context,
            @JsonProperty(FIELD_NAME_CONFIGURATION) ReadableConfig persistedConfig,
            @JsonProperty(FIELD_NAME_INPUT_PROPERTIES) List<InputProperty> inputProperties,
            @JsonProperty(FIELD_NAME_OUTPUT_TYPE) RowType outputType,
            @JsonProperty(FIELD_NAME_DESCRIPTION) String description,
            @JsonProperty(FIELD_NAME_TAG) String tag) {
        super(id, context, persistedConfig, inputProperties, outputType, description);
        this.tag = tag;
    }

    @Override
    protected Transformation<RowData> translateToPlanInternal(
            PlannerBase planner, ExecNodeConfig config) {
        List<ExecEdge> inputEdges = getInputEdges();
        // Throws IllegalStateException unless exactly one input edge exists; with zero edges the
        // get(0) below would otherwise fail.
        Preconditions.checkState(inputEdges.size() == 1);

        final Transformation<?> input = inputEdges.get(0).translateToPlan(planner);

        // Type info is derived from the node's output row type, so the rows on the selected side
        // output are read with that type.
        OutputTag<RowData> outputTag =
                new OutputTag<>(tag, InternalTypeInfo.of(getOutputType()));
        Transformation<RowData> transformation =
                new SideOutputTransformation<>(input, outputTag);

        // Applies the node's metadata for the SideOutput key to the new transformation before it
        // leaves this method.
        createTransformationMeta(SIDE_OUTPUT_TRANSFORMATION, config).fill(transformation);
        return transformation;
    }
}
