package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_PRODUCE_COUNT_WEEKLY_REPORT;

import com.quaromex.reporting.normalworkpiece.map.ReduceProduceCountFunction;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import org.apache.flink.streaming.api.datastream.DataStream;

/**
 * Sums produced counts per weekly key hash and adds them into the weekly report table once every 180
 * seconds.
 */
public class ProduceCountWeeklyTask {

    public static void process(DataStream<RichMessage> stream) {
        KeyHashReportTask.process(stream, RichMessage::getWeeklyKeyHash, new ReduceProduceCountFunction(), () -> T_INF_PRODUCE_COUNT_WEEKLY_REPORT,
                "count", RichMessage::getCount, (record, message) -> record.setTYearWeek(message.getYearWeek()));
    }
}
