/*
 * Aggregates production messages into per-day counts in the produce-count daily report table.
 * process keys messages by the daily key hash and sums them per key over 180-second tumbling
 * windows using ReduceProduceCountFunction. It then gathers all keys' results from one window
 * length into a list with a non-keyed window. SinkToMySql reads the existing rows for those hashes
 * in one query. It then inserts MSG_TO_RECORD rows for unseen hashes and adds the new counts to
 * rows already stored.
 */
package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_PRODUCE_COUNT_DAILY_REPORT;

import com.quaromex.reporting.commons.utils.JooqDsl;
import com.quaromex.reporting.model.po.tables.records.TInfProduceCountDailyReportRecord;
import com.quaromex.reporting.normalworkpiece.map.ReduceProduceCountFunction;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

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

public class ProduceCountDailyTask {
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Turns the window's contents into a single list so the sink handles all keys of one window
   * together and issues one lookup for them.
   */
  private static class MyAllWindowFunction implements AllWindowFunction<RichMessage, List<RichMessage>, TimeWindow> {

    @Override
    public void apply(TimeWindow window, Iterable<RichMessage> values, Collector<List<RichMessage>> out) {
      List<RichMessage> richMessages = Lists.newArrayList(values);

      out.collect(richMessages);
    }
  }

  /**
   * Run this while defining the job, before the environment executes. The keyed stage keeps counts
   * for different daily hashes apart. The following all-window has the same 180-second length and
   * merges the per-key results into one list for the sink.
   */
  public static void process(DataStream<RichMessage> stream) {
    final Time seconds = Time.seconds(180);
    stream.keyBy(RichMessage::getDailyKeyHash)
          .timeWindow(seconds)
          .reduce(new ReduceProduceCountFunction())
          .timeWindowAll(seconds)
          .apply(new MyAllWindowFunction())
          .addSink(new SinkToMySql());
  }

  /**
   * Maps a message to a new daily row for a hash not yet stored. The message count is copied
   * unchanged, so a null count is inserted as null, whereas updates treat null as 0.
   */
  private static final Function<RichMessage, TInfProduceCountDailyReportRecord> MSG_TO_RECORD = message -> {
    TInfProduceCountDailyReportRecord record = new TInfProduceCountDailyReportRecord();
    record.setKeyHash(message.getDailyKeyHash());
    record.setFactoryId(message.getFactoryId());
    record.setWorkshopId(message.getWorkshopId());
    record.setProductionLineId(message.getProductionLineId());
    record.setDeviceGroupId(message.getDeviceGroupId());
    record.setDeviceId(message.getDeviceId());
    record.setTenantId(message.getTenantId());
    // The message's day is stored in the day column, and the daily key hash above is what later
    // batches match against.
    record.setTDay(message.getDay());
    record.setWorkCenterId(message.getWorkCenterId());
    record.setProgramName(message.getProgramName());
    record.setCount(message.getCount());

    return record;
  };

  /**
   * Upserts each batch by daily key hash. Rows are inserted for hashes not yet in the table, and
   * stored rows get the batch's count added, so counts keep growing across windows instead of
   * being replaced.
   */
  private static class SinkToMySql extends RichSinkFunction<List<RichMessage>> {

    @Override
    public void invoke(List<RichMessage> value, SinkFunction.Context context) {
      LOGGER.info("Sinking started.");

      List<String> keyHashes = value.stream()
                                    .map(RichMessage::getDailyKeyHash)
                                    .collect(Collectors.toList());
      // A single query fetches all stored rows whose hash is in the batch and indexes them by
      // hash, which both the split and the update step reuse.
      Map<String, TInfProduceCountDailyReportRecord> existingResultMap = JooqDsl.DSL.selectFrom(T_INF_PRODUCE_COUNT_DAILY_REPORT)
                                                                                         .where(T_INF_PRODUCE_COUNT_DAILY_REPORT.KEY_HASH.in(keyHashes))
                                                                                         .fetch()
                                                                                         .intoMap(T_INF_PRODUCE_COUNT_DAILY_REPORT.KEY_HASH);

      // partitioningBy always fills both the true and the false key, so the lookups below never
      // yield null, even if every message falls on one side.
      Map<Boolean, List<RichMessage>> partitionedResults = value.stream()
                                                                .collect(Collectors.partitioningBy(message -> existingResultMap.containsKey(message.getDailyKeyHash())));

      // For results to be inserted
      List<RichMessage> resultsToInsert = partitionedResults.get(false);
      // For results to be updated
      List<RichMessage> resultsToUpdate = partitionedResults.get(true);

      if (!resultsToInsert.isEmpty()) {
        // This check skips turning the whole list into a string when info logging is disabled.
        if (LOGGER.isInfoEnabled()) {
          String log = "Inserting" + System.lineSeparator() + resultsToInsert;
          LOGGER.info(log);
        }

        List<TInfProduceCountDailyReportRecord> recordsToInsert = resultsToInsert.stream()
                                                                                       .map(MSG_TO_RECORD)
                                                                                       .collect(Collectors.toList());

        // New rows are written in one batch insert.
        JooqDsl.DSL.batchInsert(recordsToInsert).execute();
      }

      if (!resultsToUpdate.isEmpty()) {
        if (LOGGER.isInfoEnabled()) {
          String log = "Updating" + System.lineSeparator() + resultsToUpdate;
          LOGGER.info(log);
        }

        resultsToUpdate.forEach(message -> {
          TInfProduceCountDailyReportRecord record = existingResultMap.get(message.getDailyKeyHash());
          // Nulls on either side are read as 0. For example, stored 8 plus message 3 gives 11, and
          // stored null plus 3 gives 3.
          Integer count = Optional.ofNullable(message.getCount()).orElse(0);
          record.setCount(Optional.ofNullable(record.getCount()).orElse(0) + count);
        });

        // Every row in the map was fetched for a hash in this batch, and each such hash is in
        // resultsToUpdate, so all records written back here carry freshly summed counts.
        JooqDsl.DSL.batchUpdate(existingResultMap.values()).execute();
      }

      LOGGER.info("Sinking finished.");
    }
  }
}
