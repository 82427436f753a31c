package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_OEE_P_MONTHLY_REPORT;

import com.quaromex.reporting.normalworkpiece.map.ReducePFunction;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import org.apache.flink.streaming.api.datastream.DataStream;

/**
 * Sums academic beats (OEE performance) per monthly key hash and adds them into the monthly OEE-P table once
 * every 180 seconds.
 */
public class OeePMonthlyTask {

    public static void process(DataStream<RichMessage> stream) {
        KeyHashReportTask.process(stream, RichMessage::getMonthlyKeyHash, new ReducePFunction(), () -> T_INF_OEE_P_MONTHLY_REPORT,
                "academic_beat_long", RichMessage::getAcademicBeatLong, (record, message) -> record.setTYearMonth(message.getYearMonth()));
    }
}
