/*
 * Builds per-month production counts in the produce-count monthly report table from a message
 * stream. process groups messages by the monthly key hash and reduces each group over 180-second
 * tumbling windows with ReduceProduceCountFunction. It then collects all groups' results into one
 * list through a non-keyed window of the same length. SinkToMySql queries the stored rows for
 * those hashes once. It inserts MSG_TO_RECORD rows for hashes not found and adds the new counts to
 * the rows that were found.
 */
package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_PRODUCE_COUNT_MONTHLY_REPORT;

import com.quaromex.reporting.commons.utils.JooqDsl;
import com.quaromex.reporting.model.po.tables.records.TInfProduceCountMonthlyReportRecord;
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

public class ProduceCountMonthlyTask {
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Gathers the window's elements into a single list so the sink receives one batch and can look
   * up all its keys with one query.
   */
  private static class MyAllWindowFunction implements AllWindowFunction<RichMessage, List<RichMessage>, TimeWindow> {

    @Override
    public void apply(TimeWindow window, Iterable<RichMessage> values, Collector<List<RichMessage>> out) {
      List<RichMessage> richMessages = Lists.newArrayList(values);

      out.collect(richMessages);
    }
  }

  /**
   * Call this while assembling the job, before the environment executes. The keyed stage sums
   * counts separately per monthly hash. The following all-window, also 180 seconds long, combines
   * the per-hash results into the list the sink processes.
   */
  public static void process(DataStream<RichMessage> stream) {
    final Time seconds = Time.seconds(180);
    stream.keyBy(RichMessage::getMonthlyKeyHash)
          .timeWindow(seconds)
          .reduce(new ReduceProduceCountFunction())
          .timeWindowAll(seconds)
          .apply(new MyAllWindowFunction())
          .addSink(new SinkToMySql());
  }

  /**
   * Creates a monthly row for a hash with no existing row. The count is taken as is, so a null
   * count is inserted as null, while the update path reads null as 0.
   */
  private static final Function<RichMessage, TInfProduceCountMonthlyReportRecord> MSG_TO_RECORD = message -> {
    TInfProduceCountMonthlyReportRecord record = new TInfProduceCountMonthlyReportRecord();
    record.setKeyHash(message.getMonthlyKeyHash());
    record.setFactoryId(message.getFactoryId());
    record.setWorkshopId(message.getWorkshopId());
    record.setProductionLineId(message.getProductionLineId());
    record.setDeviceGroupId(message.getDeviceGroupId());
    record.setDeviceId(message.getDeviceId());
    record.setTenantId(message.getTenantId());
    // The message's year-month goes into its own column, and the monthly key hash above is what
    // later batches match rows by.
    record.setTYearMonth(message.getYearMonth());
    record.setWorkCenterId(message.getWorkCenterId());
    record.setProgramName(message.getProgramName());
    record.setCount(message.getCount());

    return record;
  };

  /**
   * Applies each batch to the table by monthly key hash. New hashes are inserted, and stored rows
   * have the batch count added, so a month's total builds up over many windows.
   */
  private static class SinkToMySql extends RichSinkFunction<List<RichMessage>> {

    @Override
    public void invoke(List<RichMessage> value, SinkFunction.Context context) {
      LOGGER.info("Sinking started.");

      List<String> keyHashes = value.stream()
                                    .map(RichMessage::getMonthlyKeyHash)
                                    .collect(Collectors.toList());
      // One select loads all stored rows for the batch's hashes and maps them by hash, so no
      // further queries are needed for the split or the updates.
      Map<String, TInfProduceCountMonthlyReportRecord> existingResultMap = JooqDsl.DSL.selectFrom(T_INF_PRODUCE_COUNT_MONTHLY_REPORT)
                                                                                       .where(T_INF_PRODUCE_COUNT_MONTHLY_REPORT.KEY_HASH.in(keyHashes))
                                                                                       .fetch()
                                                                                       .intoMap(T_INF_PRODUCE_COUNT_MONTHLY_REPORT.KEY_HASH);

      // partitioningBy always creates both boolean entries, so the two lists read below exist even
      // when empty.
      Map<Boolean, List<RichMessage>> partitionedResults = value.stream()
                                                                .collect(Collectors.partitioningBy(message -> existingResultMap.containsKey(message.getMonthlyKeyHash())));

      // For results to be inserted
      List<RichMessage> resultsToInsert = partitionedResults.get(false);
      // For results to be updated
      List<RichMessage> resultsToUpdate = partitionedResults.get(true);

      if (!resultsToInsert.isEmpty()) {
        // The whole list is converted to a string only when info logging is enabled.
        if (LOGGER.isInfoEnabled()) {
          String log = "Inserting" + System.lineSeparator() + resultsToInsert;
          LOGGER.info(log);
        }

        List<TInfProduceCountMonthlyReportRecord> recordsToInsert = resultsToInsert.stream()
                                                                                   .map(MSG_TO_RECORD)
                                                                                   .collect(Collectors.toList());

        // All rows for new hashes are inserted in one batch.
        JooqDsl.DSL.batchInsert(recordsToInsert).execute();
      }

      if (!resultsToUpdate.isEmpty()) {
        if (LOGGER.isInfoEnabled()) {
          String log = "Updating" + System.lineSeparator() + resultsToUpdate;
          LOGGER.info(log);
        }

        resultsToUpdate.forEach(message -> {
          TInfProduceCountMonthlyReportRecord record = existingResultMap.get(message.getMonthlyKeyHash());
          // A null count on either side is taken as 0. For example, stored 100 plus message 7
          // gives 107, and stored null plus 7 gives 7.
          Integer count = Optional.ofNullable(message.getCount()).orElse(0);
          record.setCount(Optional.ofNullable(record.getCount()).orElse(0) + count);
        });

        // Only rows fetched for this batch's hashes are in the map, and each of those hashes is in
        // resultsToUpdate, so every record saved here has just had its count increased.
        JooqDsl.DSL.batchUpdate(existingResultMap.values()).execute();
      }

      LOGGER.info("Sinking finished.");
    }
  }
}
