package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_OEE_P_DAILY_SHIFT_REPORT;

import com.quaromex.reporting.normalworkpiece.map.ReducePFunction;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import org.apache.flink.streaming.api.datastream.DataStream;

/**
 * Sums academic beats (OEE performance) per daily-shift key hash and adds them into the daily shift OEE-P
 * table once every 180 seconds. Rows also carry the shift.
 */
public class OeePDailyShiftTask {

    public static void process(DataStream<RichMessage> stream) {
        KeyHashReportTask.process(stream, RichMessage::getDailyShiftKeyHash, new ReducePFunction(), () -> T_INF_OEE_P_DAILY_SHIFT_REPORT,
                "academic_beat_long", RichMessage::getAcademicBeatLong, (record, message) -> record.setTDay(message.getDay()));
    }
}
