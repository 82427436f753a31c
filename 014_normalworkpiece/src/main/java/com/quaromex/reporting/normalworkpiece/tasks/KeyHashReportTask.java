package com.quaromex.reporting.normalworkpiece.tasks;

import com.quaromex.reporting.commons.utils.JooqDsl;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.flink.api.common.functions.ReduceFunction;
import org.apache.flink.api.java.functions.KeySelector;
import org.apache.flink.shaded.guava18.com.google.common.collect.Lists;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.streaming.api.functions.windowing.AllWindowFunction;
import org.apache.flink.streaming.api.windowing.time.Time;
import org.apache.flink.streaming.api.windowing.windows.TimeWindow;
import org.apache.flink.util.Collector;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jooq.Field;
import org.jooq.Table;
import org.jooq.UpdatableRecord;

/**
 * The shape of the weekly produce-count task and the four OEE performance tasks, the same as the other
 * ProduceCount*Task classes: messages are keyed by one period's key hash and reduced within 180-second windows, and
 * each window's results reach the sink as one batch. Key hashes missing from the table are inserted; present rows
 * have the summed column increased, so a window delivered twice would be counted twice.
 */
final class KeyHashReportTask {
    private static final Logger LOGGER = LogManager.getLogger();

    /** The report table, handed over as a function so that the sink carries no jOOQ objects. */
    interface TableOf<R extends UpdatableRecord<R>> extends Serializable {
        Table<R> get();
    }

    /** Sets on a new row what only its table has: the period and, for shifts, the shift. */
    interface PeriodSetter<R> extends Serializable {
        void set(R record, RichMessage message);
    }

    /** The summed column of a report: count, or the academic beat of the OEE performance tables. */
    interface Summed extends Serializable {
        Integer of(RichMessage message);
    }

    private KeyHashReportTask() {
    }

    static <R extends UpdatableRecord<R>> void process(DataStream<RichMessage> stream, KeySelector<RichMessage, String> keyHash,
            ReduceFunction<RichMessage> reduce, TableOf<R> table, String summedColumn, Summed summed, PeriodSetter<R> period) {
        final Time seconds = Time.seconds(180);
        stream.keyBy(keyHash)
              .timeWindow(seconds)
              .reduce(reduce)
              .timeWindowAll(seconds)
              .apply(new ToBatch())
              .addSink(new SinkToMySql<>(keyHash, table, summedColumn, summed, period));
    }

    private static class ToBatch implements AllWindowFunction<RichMessage, List<RichMessage>, TimeWindow> {

        @Override
        public void apply(TimeWindow window, Iterable<RichMessage> values, Collector<List<RichMessage>> out) {
            out.collect(Lists.newArrayList(values));
        }
    }

    private static class SinkToMySql<R extends UpdatableRecord<R>> extends RichSinkFunction<List<RichMessage>> {
        private final KeySelector<RichMessage, String> keyHash;
        private final TableOf<R> table;
        private final String summedColumn;
        private final Summed summed;
        private final PeriodSetter<R> period;

        SinkToMySql(KeySelector<RichMessage, String> keyHash, TableOf<R> table, String summedColumn, Summed summed, PeriodSetter<R> period) {
            this.keyHash = keyHash;
            this.table = table;
            this.summedColumn = summedColumn;
            this.summed = summed;
            this.period = period;
        }

        @Override
        public void invoke(List<RichMessage> value, SinkFunction.Context context) throws Exception {
            LOGGER.info("Sinking started.");
            Table<R> reportTable = table.get();
            Field<String> keyField = reportTable.field("key_hash", String.class);
            Field<Integer> summedField = reportTable.field(summedColumn, Integer.class);

            List<String> keyHashes = new ArrayList<>();
            for (RichMessage message : value) {
                keyHashes.add(keyHash.getKey(message));
            }
            // One row per key hash: key_hash is the table's primary key.
            Map<String, R> existingResultMap = JooqDsl.DSL.selectFrom(reportTable)
                                                          .where(keyField.in(keyHashes))
                                                          .fetch()
                                                          .intoMap(keyField);
            List<R> recordsToInsert = new ArrayList<>();
            for (RichMessage message : value) {
                R record = existingResultMap.get(keyHash.getKey(message));
                if (record == null) {
                    // Ids, program name, shift and the summed value come from the message's fields of the same names.
                    record = JooqDsl.DSL.newRecord(reportTable, message);
                    record.set(keyField, keyHash.getKey(message));
                    period.set(record, message);
                    recordsToInsert.add(record);
                } else {
                    // A null on either side counts as zero.
                    int add = Optional.ofNullable(summed.of(message)).orElse(0);
                    record.set(summedField, Optional.ofNullable(record.get(summedField)).orElse(0) + add);
                }
            }
            if (!recordsToInsert.isEmpty()) {
                LOGGER.info("Inserting {} rows into {}", recordsToInsert.size(), reportTable.getName());
                JooqDsl.DSL.batchInsert(recordsToInsert).execute();
            }
            if (!existingResultMap.isEmpty()) {
                LOGGER.info("Updating {} rows of {}", existingResultMap.size(), reportTable.getName());
                JooqDsl.DSL.batchUpdate(existingResultMap.values()).execute();
            }
            LOGGER.info("Sinking finished.");
        }
    }
}
