package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_OEE_P_DAILY_REPORT;

import com.quaromex.reporting.normalworkpiece.map.ReducePFunction;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import org.apache.flink.streaming.api.datastream.DataStream;

/**
 * Sums academic beats (OEE performance) per daily key hash and adds them into the daily OEE-P table once
 * every 180 seconds.
 */
public class OeePDailyTask {

    public static void process(DataStream<RichMessage> stream) {
        KeyHashReportTask.process(stream, RichMessage::getDailyKeyHash, new ReducePFunction(), () -> T_INF_OEE_P_DAILY_REPORT,
                "academic_beat_long", RichMessage::getAcademicBeatLong, (record, message) -> record.setTDay(message.getDay()));
    }
}
