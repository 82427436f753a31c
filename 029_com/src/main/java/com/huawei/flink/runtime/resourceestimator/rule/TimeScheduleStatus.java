/*
 * Three-step status that RuleBasedEstimator advances while timetable data is nonzero and resets
 * when it is zero.
 */
package com.huawei.flink.runtime.resourceestimator.rule;

/**
 * time schedule status.
 */
public enum TimeScheduleStatus {
    NO_STARTED,
    STARTING,
    STARTED;
}
