/*
 * Checks, without Flink or a database, the plain rules the reporting job builds on: how
 * RichMessage derives day, hour, ISO year-week and year-month from the two timestamps and hashes
 * its report keys, how the two reduce functions add counts and beats, and how
 * MessageDeserializationSchema turns Kafka record bytes into a Message. The static message factory
 * makes one fixed reading that ReportTasksTest also uses, so changing its values changes the
 * expected rows there too.
 */
package com.quaromex.reporting.normalworkpiece;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quaromex.reporting.normalworkpiece.map.ReducePFunction;
import com.quaromex.reporting.normalworkpiece.map.ReduceProduceCountFunction;
import com.quaromex.reporting.normalworkpiece.models.Message;
import com.quaromex.reporting.normalworkpiece.models.RichMessage;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.Test;

/** The rules the reporting job rests on: period fields and key hashes, both reduce functions, the deserializer. */
class NormalWorkPieceRulesTest {

    /** A message of device 6 at 2024-12-30 09:15 (a Monday, ISO week 1 of 2025), shift 9 started at 08:00. */
    static RichMessage message(Integer count, Integer academicBeatLong) {
        Message message = new Message();
        message.setFactoryId(1L);
        message.setWorkshopId(2L);
        message.setProductionLineId(3L);
        message.setDeviceGroupId(4L);
        message.setWorkCenterId(5L);
        message.setDeviceId(6L);
        message.setTenantId(7L);
        message.setProgramName("P1");
        message.setCount(count);
        message.setAcademicBeatLong(academicBeatLong);
        message.setUsingDate(millis(LocalDateTime.of(2024, 12, 30, 9, 15)));
        message.setShiftStartTime(millis(LocalDateTime.of(2024, 12, 30, 8, 0)));
        message.setShiftId(9L);
        return new RichMessage(message);
    }

    /**
     * Converts a local wall-clock time to epoch milliseconds through the JVM's default zone, the
     * same zone the expected local dates and hours below are written in.
     */
    static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void periodFieldsAndKeyHashes() {
        RichMessage message = message(1, 30);
        assertEquals(LocalDate.of(2024, 12, 30), message.getDay());
        // The hour is packed as yyyyMMddHH and comes from usingDate (09:15), not from the shift
        // start (08:00): 2024-12-30 09 gives 2024123009.
        assertEquals(2024123009, message.getHour());
        // 2024-12-30 is the Monday of ISO week 1 of 2025, so the year-week is 202501 while the
        // calendar year-month stays 202412.
        assertEquals(202501, message.getYearWeek());
        assertEquals(202412, message.getYearMonth());
        assertEquals(DigestUtils.md5Hex("normal-workpiece-daily123467P12024-12-30"), message.getDailyKeyHash());
        assertEquals(DigestUtils.md5Hex("normal-workpiece-weekly123467P1202501"), message.getWeeklyKeyHash());
        assertEquals(DigestUtils.md5Hex("normal-workpiece-shift71235462024-12-309"), message.getDailyShiftKeyHash());

        // Day, week and month follow the shift start: a shift begun on Sunday evening counts to that week and month.
        Message lateShift = new Message(message);
        // A shift begun Sunday 2024-12-29 at 22:00 moves the day to 2024-12-29 and the week to
        // 202452, while the hour still follows usingDate, so only the hourly hash stays equal.
        lateShift.setShiftStartTime(millis(LocalDateTime.of(2024, 12, 29, 22, 0)));
        RichMessage late = new RichMessage(lateShift);
        assertEquals(202452, late.getYearWeek());
        assertEquals(message.getHourlyKeyHash(), late.getHourlyKeyHash());
        assertNotEquals(message.getDailyKeyHash(), late.getDailyKeyHash());
    }

    @Test
    void reduceFunctionsTreatNullAndNegativeValues() throws Exception {
        ReduceProduceCountFunction countSum = new ReduceProduceCountFunction();
        // A null count counts as 1 when summed: 3 + null gives 4 and null + null gives 2.
        assertEquals(4, countSum.reduce(message(3, null), message(null, null)).getCount());
        assertEquals(2, countSum.reduce(message(null, null), message(null, null)).getCount());

        ReducePFunction beatSum = new ReducePFunction();
        RichMessage first = message(5, 30);
        // A negative beat adds nothing: 30 and -5 give 30, and the count stays the first input's 5
        // rather than a sum.
        RichMessage sum = beatSum.reduce(first, message(1, -5));
        assertEquals(30, sum.getAcademicBeatLong());
        assertEquals(5, sum.getCount());
        assertEquals(30, first.getAcademicBeatLong());
        // A null beat counts as 0: null and 7 give 7.
        assertEquals(7, beatSum.reduce(message(1, null), message(1, 7)).getAcademicBeatLong());
    }

    @Test
    void deserializerIgnoresUnknownFieldsAndSkipsBadJson() throws Exception {
        MessageDeserializationSchema schema = new MessageDeserializationSchema();
        // The unknown field operator is ignored, and a message without count reads back with count
        // 1.
        Message message = schema.deserialize(record("{\"deviceId\":6,\"programName\":\"P1\",\"shiftId\":9,\"operator\":\"x\"}"));
        assertEquals(6L, message.getDeviceId());
        assertEquals("P1", message.getProgramName());
        assertEquals(1, message.getCount());
        // Truncated JSON and text that is not JSON both give null instead of an exception.
        assertNull(schema.deserialize(record("{\"deviceId\":")));
        assertNull(schema.deserialize(record("not json")));
    }

    private static ConsumerRecord<byte[], byte[]> record(String value) {
        // Topic, partition 0, offset 0 and a null key; only the value bytes matter to the
        // deserializer.
        return new ConsumerRecord<>("normal-workpiece", 0, 0, null, value.getBytes(StandardCharsets.UTF_8));
    }
}
