/*
 * Bundles everything a rule handler needs for one rescaling decision: the current job graph, the
 * per-vertex rule estimations, the slot bounds, the timetable slot increase, the schedule status,
 * and a set of thresholds read from the Configuration once in the constructor. Handlers reach it
 * through their jobEntry and only read it. The exception is the slot bounds, which can be replaced
 * through setters; every config-derived value is final. The graph and the info map are stored and
 * returned as the same references the caller passed in, so later changes to them are visible to
 * every handler.
 */
package com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule;

import com.huawei.flink.configuration.RuleRescalingOptions;
import com.huawei.flink.runtime.resourceestimator.rule.RuleVertexEstimations;
import com.huawei.flink.runtime.resourceestimator.rule.TimeScheduleStatus;

import java.util.Map;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertexID;

public class ScalingJobEntry {
    /**
     * 原有拓扑图
     */
    private final JobGraph oldGraph;

    /**
     * 原有算子的信息
     */
    private final Map<JobVertexID, RuleVertexEstimations> info;

    /**
     * 作业的最小slots
     */
    private int minSlots;

    /**
     * 作业的最大slots
     */
    private int maxSlots;

    /**
     * 自动缩容时，最小触发资源数量
     */
    private final int minRescalingInSlots;

    /**
     * 最小增加并行度
     */
    private final int minIncrParallelism;

    /**
     * 扩容按照最大数据量小于并行度百分之多少分类
     */
    private final double scalingOutPercentMedium;

    /**
     * 扩容按照最大数据量小于并行度百分之多少分类
     */
    private final double scalingOutPercentHigh;

    /**
     * 背压程度高的阈值
     */
    private final int backpressureHigh;

    /**
     * Backpressure level treated as acceptable, the counterpart of backpressureHigh.
     */
    private final int backpressureOK;

    private final int rescalingOutStepSlots;

    /**
     * Busy-level thresholds for a high and an acceptable reading, read from
     * RESCALING_RULE_BUSY_HIGH and RESCALING_RULE_BUSY_OK.
     */
    private final int busyHigh;

    private final int busyOk;

    /**
     * Step for scaling in, read as a double rather than an integer slot count.
     */
    private final double scalingInStepPercent;

    /**
     * Pending-records threshold counted in units of ten thousand: SourceRuleHandler divides a
     * snapshot's pending records by 10000.0 before comparing, so a value of 5 means more than
     * 50000 records.
     */
    private final int scalingOutPendingRecords;

    /**
     * Slots to add according to the timetable; TimeRuleHandler tries this many first and then one
     * fewer each round, down to 1.
     */
    private final int timetableData;

    /**
     * TimeRuleHandler acts only when this is STARTING and otherwise hands over to the next
     * handler.
     */
    private final TimeScheduleStatus scheduleStatus;

    /**
     * ScalingJobEntry
     *
     * @param oldGraph 拓扑图
     * @param info 算子的info
     * @param minSlots 最小slots
     * @param maxSlots 最大slots
     * @param timetableData 时间表的增加slots
     * @param scheduleStatus 调度状态
     * @param config 配置
     */
    public ScalingJobEntry(JobGraph oldGraph, Map<JobVertexID, RuleVertexEstimations> info, int minSlots, int maxSlots,
                           int timetableData, TimeScheduleStatus scheduleStatus, Configuration config) {
        this.oldGraph = oldGraph;
        this.info = info;
        this.minSlots = minSlots;
        this.maxSlots = maxSlots;
        this.timetableData = timetableData;
        this.scheduleStatus = scheduleStatus;
        this.minRescalingInSlots = config.getInteger(RuleRescalingOptions.RESCALING_IN_MIN_SLOTS);
        // Reads the same option as rescalingOutStepSlots, so getMinIncrParallelism and
        // getRescalingOutStepSlots return equal values.
        this.minIncrParallelism = config.getInteger(RuleRescalingOptions.RESCALING_OUT_STEP_SLOTS);
        this.scalingOutPercentMedium = config.getDouble(RuleRescalingOptions.SCALING_OUT_PERCENTAGE_MEDIUM);
        this.backpressureHigh = config.getInteger(RuleRescalingOptions.RESCALING_RULE_BACKPRESSURE_HIGH);
        this.scalingOutPercentHigh = config.getDouble(RuleRescalingOptions.SCALING_OUT_PERCENTAGE_HIGH);
        this.backpressureOK = config.getInteger(RuleRescalingOptions.RESCALING_RULE_BACKPRESSURE_OK);
        this.rescalingOutStepSlots = config.getInteger(RuleRescalingOptions.RESCALING_OUT_STEP_SLOTS);
        this.busyHigh = config.getInteger(RuleRescalingOptions.RESCALING_RULE_BUSY_HIGH);
        this.busyOk = config.getInteger(RuleRescalingOptions.RESCALING_RULE_BUSY_OK);
        this.scalingInStepPercent = config.getDouble(RuleRescalingOptions.RESCALING_IN_STEP);
        this.scalingOutPendingRecords = config.getInteger(RuleRescalingOptions.RESCALING_OUT_PENDING_RECORDS);
    }

    /**
     * The slot bounds are the only fields that can change after construction; SourceRuleHandler
     * and TimeRuleHandler read getMaxSlots as the upper cap, so a new value here affects any later
     * calcParallelism call.
     */
    public void setMaxSlots(int maxSlots) {
        this.maxSlots = maxSlots;
    }

    public void setMinSlots(int minSlots) {
        this.minSlots = minSlots;
    }

    public JobGraph getOldGraph() {
        return this.oldGraph;
    }

    public Map<JobVertexID, RuleVertexEstimations> getInfo() {
        return this.info;
    }

    public int getMinSlots() {
        return this.minSlots;
    }

    public int getMaxSlots() {
        return this.maxSlots;
    }

    public int getMinRescalingInSlots() {
        return this.minRescalingInSlots;
    }

    public int getMinIncrParallelism() {
        return this.minIncrParallelism;
    }

    public double getScalingOutPercentMedium() {
        return this.scalingOutPercentMedium;
    }

    public double getScalingOutPercentHigh() {
        return this.scalingOutPercentHigh;
    }

    public int getBackpressureHigh() {
        return this.backpressureHigh;
    }

    public int getBackpressureOK() {
        return this.backpressureOK;
    }

    public int getRescalingOutStepSlots() {
        return this.rescalingOutStepSlots;
    }

    public int getBusyHigh() {
        return this.busyHigh;
    }

    public int getBusyOk() {
        return this.busyOk;
    }

    public double getScalingInStepPercent() {
        return this.scalingInStepPercent;
    }

    public int getScalingOutPendingRecords() {
        return this.scalingOutPendingRecords;
    }

    public int getTimetableData() {
        return this.timetableData;
    }

    public TimeScheduleStatus getScheduleStatus() {
        return this.scheduleStatus;
    }
}
