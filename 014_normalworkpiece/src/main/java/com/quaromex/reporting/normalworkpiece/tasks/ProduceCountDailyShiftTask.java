/*
 * Turns a stream of production messages into per-shift daily counts kept in the produce-count
 * daily-shift report table. process keys the stream by the daily-shift key hash and combines each
 * key's messages in 180-second tumbling windows with ReduceProduceCountFunction. A second,
 * non-keyed window of the same length then collects the results for all keys into one list.
 * SinkToMySql takes that list and looks up which key hashes already have a row. It inserts records
 * built by MSG_TO_RECORD for new keys and adds the window's count onto the stored count for
 * existing ones.
 */
package com.quaromex.reporting.normalworkpiece.tasks;

import static com.quaromex.reporting.model.po.Tables.T_INF_PRODUCE_COUNT_DAILY_SHIFT_REPORT;

import com.quaromex.reporting.commons.utils.JooqDsl;
import com.quaromex.reporting.model.po.tables.records.TInfProduceCountDailyShiftReportRecord;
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

public class ProduceCountDailyShiftTask {
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Copies the window's elements into one list, so the sink gets a single batch per window and can
   * query the database once for all keys rather than once per element.
   */
  private static class MyAllWindowFunction implements AllWindowFunction<RichMessage, List<RichMessage>, TimeWindow> {

    @Override
    public void apply(TimeWindow window, Iterable<RichMessage> values, Collector<List<RichMessage>> out) {
      List<RichMessage> richMessages = Lists.newArrayList(values);

      out.collect(richMessages);
    }
  }

  /**
   * Builds the pipeline, so it must be called while the job is being defined, before the execution
   * environment runs. Keying by the daily-shift hash keeps the reduce from mixing counts of
   * different hashes. The later all-window has the same length, so it merges every key's reduced
   * result into one list.
   */
  public static void process(DataStream<RichMessage> stream) {
    final Time seconds = Time.seconds(180);
    stream.keyBy(RichMessage::getDailyShiftKeyHash)
          .timeWindow(seconds)
          .reduce(new ReduceProduceCountFunction())
          .timeWindowAll(seconds)
          .apply(new MyAllWindowFunction())
          .addSink(new SinkToMySql());
  }

  /**
   * Builds a new row for a key hash that has no stored row yet. The count is copied as is, so a
   * null message count is stored as null here, while the update path treats null as 0.
   */
  private static final Function<RichMessage, TInfProduceCountDailyShiftReportRecord> MSG_TO_RECORD = message -> {
    TInfProduceCountDailyShiftReportRecord record = new TInfProduceCountDailyShiftReportRecord();
    record.setKeyHash(message.getDailyShiftKeyHash());
    record.setFactoryId(message.getFactoryId());
    record.setWorkshopId(message.getWorkshopId());
    record.setProductionLineId(message.getProductionLineId());
    record.setDeviceGroupId(message.getDeviceGroupId());
    record.setDeviceId(message.getDeviceId());
    record.setTenantId(message.getTenantId());
    record.setTDay(message.getDay());
    record.setWorkCenterId(message.getWorkCenterId());
    record.setProgramName(message.getProgramName());
    record.setCount(message.getCount());
    // The shift id is written next to the day, so the row records which shift its count belongs
    // to.
    record.setShiftId(message.getShiftId());

    return record;
  };

  /**
   * Merges each batch into the table by key hash. New keys become inserted rows, and existing rows
   * have their count increased, so successive windows for the same key add up rather than
   * overwrite.
   */
  private static class SinkToMySql extends RichSinkFunction<List<RichMessage>> {

    @Override
    public void invoke(List<RichMessage> value, SinkFunction.Context context) {
      LOGGER.info("Sinking started.");

      List<String> keyHashes = value.stream()
                                    .map(RichMessage::getDailyShiftKeyHash)
                                    .collect(Collectors.toList());
      // One query loads every stored row whose key hash appears in the batch, mapped by that hash,
      // so the split and the updates below need no further lookups.
      Map<String, TInfProduceCountDailyShiftReportRecord> existingResultMap = JooqDsl.DSL.selectFrom(T_INF_PRODUCE_COUNT_DAILY_SHIFT_REPORT)
                                                                                         .where(T_INF_PRODUCE_COUNT_DAILY_SHIFT_REPORT.KEY_HASH.in(keyHashes))
                                                                                         .fetch()
                                                                                         .intoMap(T_INF_PRODUCE_COUNT_DAILY_SHIFT_REPORT.KEY_HASH);

      // partitioningBy always produces both a true and a false entry, so neither get call below
      // returns null, even when one side is empty.
      Map<Boolean, List<RichMessage>> partitionedResults = value.stream()
                                                                .collect(Collectors.partitioningBy(message -> existingResultMap.containsKey(message.getDailyShiftKeyHash())));

      // For results to be inserted
      List<RichMessage> resultsToInsert = partitionedResults.get(false);
      // For results to be updated
      List<RichMessage> resultsToUpdate = partitionedResults.get(true);

      if (!resultsToInsert.isEmpty()) {
        // The guard avoids building a string from the whole list when info logging is off.
        if (LOGGER.isInfoEnabled()) {
          String log = "Inserting" + System.lineSeparator() + resultsToInsert;
          LOGGER.info(log);
        }

        List<TInfProduceCountDailyShiftReportRecord> recordsToInsert = resultsToInsert.stream()
                                                                                       .map(MSG_TO_RECORD)
                                                                                       .collect(Collectors.toList());

        // All new rows go to the database as one batch insert.
        JooqDsl.DSL.batchInsert(recordsToInsert).execute();
      }

      if (!resultsToUpdate.isEmpty()) {
        if (LOGGER.isInfoEnabled()) {
          String log = "Updating" + System.lineSeparator() + resultsToUpdate;
          LOGGER.info(log);
        }

        resultsToUpdate.forEach(message -> {
          TInfProduceCountDailyShiftReportRecord record = existingResultMap.get(message.getDailyShiftKeyHash());
          // A null count on either side counts as 0. For example, a stored 12 plus a message count
          // of 5 becomes 17, and a stored null plus 5 becomes 5.
          Integer count = Optional.ofNullable(message.getCount()).orElse(0);
          record.setCount(Optional.ofNullable(record.getCount()).orElse(0) + count);
        });

        // The map holds only rows whose hash came from this batch, and each of those hashes is in
        // resultsToUpdate, so every record written here has just been given its summed count.
        JooqDsl.DSL.batchUpdate(existingResultMap.values()).execute();
      }

      LOGGER.info("Sinking finished.");
    }
  }
}
