package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_OEE_P_WEEKLY_REPORT;

import com.quaromex.reporting.normalworkpiece.map.ReducePFunction;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import org.apache.flink.streaming.api.datastream.DataStream;

/**
 * Sums academic beats (OEE performance) per weekly key hash and adds them into the weekly OEE-P table once
 * every 180 seconds.
 */
public class OeePWeeklyTask {

    public static void process(DataStream<RichMessage> stream) {
        KeyHashReportTask.process(stream, RichMessage::getWeeklyKeyHash, new ReducePFunction(), () -> T_INF_OEE_P_WEEKLY_REPORT,
                "academic_beat_long", RichMessage::getAcademicBeatLong, (record, message) -> record.setTYearWeek(message.getYearWeek()));
    }
}
