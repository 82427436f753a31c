/*
 * Sums production messages into per-hour counts held in the produce-count hourly report table.
 * process keys messages by the hourly key hash and reduces them per key in 180-second tumbling
 * windows with ReduceProduceCountFunction. A non-keyed window of equal length then bundles every
 * key's result into a list. SinkToMySql fetches stored rows for the list's hashes in one query. It
 * inserts MSG_TO_RECORD rows for new hashes and increases the count of rows that already exist.
 */
package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_PRODUCE_COUNT_HOURLY_REPORT;

import com.quaromex.reporting.commons.utils.JooqDsl;
import com.quaromex.reporting.model.po.tables.records.TInfProduceCountHourlyReportRecord;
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

public class ProduceCountHourlyTask {
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Packs all elements of the window into one list, letting the sink treat them as one batch with
   * a single database lookup.
   */
  private static class MyAllWindowFunction implements AllWindowFunction<RichMessage, List<RichMessage>, TimeWindow> {

    @Override
    public void apply(TimeWindow window, Iterable<RichMessage> values, Collector<List<RichMessage>> out) {
      List<RichMessage> richMessages = Lists.newArrayList(values);

      out.collect(richMessages);
    }
  }

  /**
   * Must be called while the job graph is built, before the environment executes. Keying by the
   * hourly hash stops the reduce from combining different hours or keys. The all-window that
   * follows has the same 180-second length and merges those per-key results into one list.
   */
  public static void process(DataStream<RichMessage> stream) {
    final Time seconds = Time.seconds(180);
    stream.keyBy(RichMessage::getHourlyKeyHash)
          .timeWindow(seconds)
          .reduce(new ReduceProduceCountFunction())
          .timeWindowAll(seconds)
          .apply(new MyAllWindowFunction())
          .addSink(new SinkToMySql());
  }

  /**
   * Creates the row for an hourly hash with no stored row. The count is passed through unchanged,
   * so a null count is inserted as null, whereas the update path treats null as 0.
   */
  private static final Function<RichMessage, TInfProduceCountHourlyReportRecord> MSG_TO_RECORD = message -> {
    TInfProduceCountHourlyReportRecord record = new TInfProduceCountHourlyReportRecord();
    record.setKeyHash(message.getHourlyKeyHash());
    record.setFactoryId(message.getFactoryId());
    record.setWorkshopId(message.getWorkshopId());
    record.setProductionLineId(message.getProductionLineId());
    record.setDeviceGroupId(message.getDeviceGroupId());
    record.setDeviceId(message.getDeviceId());
    record.setTenantId(message.getTenantId());
    // The message's hour is stored in the hour column, and the hourly key hash set above is what
    // later batches look up.
    record.setTHour(message.getHour());
    record.setWorkCenterId(message.getWorkCenterId());
    record.setProgramName(message.getProgramName());
    record.setCount(message.getCount());

    return record;
  };

  /**
   * Writes each batch by hourly key hash. Unknown hashes are inserted, and known ones have the
   * batch count added to the stored value, so each hour's total accumulates across windows.
   */
  private static class SinkToMySql extends RichSinkFunction<List<RichMessage>> {

    @Override
    public void invoke(List<RichMessage> value, SinkFunction.Context context) {
      LOGGER.info("Sinking started.");

      List<String> keyHashes = value.stream()
                                    .map(RichMessage::getHourlyKeyHash)
                                    .collect(Collectors.toList());
      // A single select gets every stored row whose hash occurs in the batch, mapped by hash for
      // the split and update steps that follow.
      Map<String, TInfProduceCountHourlyReportRecord> existingResultMap = JooqDsl.DSL.selectFrom(T_INF_PRODUCE_COUNT_HOURLY_REPORT)
                                                                                     .where(T_INF_PRODUCE_COUNT_HOURLY_REPORT.KEY_HASH.in(keyHashes))
                                                                                     .fetch()
                                                                                     .intoMap(T_INF_PRODUCE_COUNT_HOURLY_REPORT.KEY_HASH);

      // partitioningBy always returns entries for both true and false, so neither list fetched
      // below is null, even when it is empty.
      Map<Boolean, List<RichMessage>> partitionedResults = value.stream()
                                                                .collect(Collectors.partitioningBy(message -> existingResultMap.containsKey(message.getHourlyKeyHash())));

      // For results to be inserted
      List<RichMessage> resultsToInsert = partitionedResults.get(false);
      // For results to be updated
      List<RichMessage> resultsToUpdate = partitionedResults.get(true);

      if (!resultsToInsert.isEmpty()) {
        // Building the log text from the whole list is skipped unless info logging is on.
        if (LOGGER.isInfoEnabled()) {
          String log = "Inserting" + System.lineSeparator() + resultsToInsert;
          LOGGER.info(log);
        }

        List<TInfProduceCountHourlyReportRecord> recordsToInsert = resultsToInsert.stream()
                                                                                   .map(MSG_TO_RECORD)
                                                                                   .collect(Collectors.toList());

        // The new rows are inserted together as one batch.
        JooqDsl.DSL.batchInsert(recordsToInsert).execute();
      }

      if (!resultsToUpdate.isEmpty()) {
        if (LOGGER.isInfoEnabled()) {
          String log = "Updating" + System.lineSeparator() + resultsToUpdate;
          LOGGER.info(log);
        }

        resultsToUpdate.forEach(message -> {
          TInfProduceCountHourlyReportRecord record = existingResultMap.get(message.getHourlyKeyHash());
          // Null is treated as 0 on both sides. For example, stored 20 plus message 4 gives 24,
          // and stored null plus 4 gives 4.
          Integer count = Optional.ofNullable(message.getCount()).orElse(0);
          record.setCount(Optional.ofNullable(record.getCount()).orElse(0) + count);
        });

        // The map contains only rows fetched for this batch's hashes, all of which are in
        // resultsToUpdate, so each record saved here has just received its added count.
        JooqDsl.DSL.batchUpdate(existingResultMap.values()).execute();
      }

      LOGGER.info("Sinking finished.");
    }
  }
}
