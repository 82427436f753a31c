package com.quaromex.reporting.commons.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.IsoFields;

/**
 * Calendar periods of epoch-millisecond times. Times are read in the JVM's default time zone, so the job's zone
 * decides which day, week and month a message falls in.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static LocalDate timeLong2LocalDate(Long epochMilli) {
        return timeLong2LocalDateTime(epochMilli).toLocalDate();
    }

    public static LocalDateTime timeLong2LocalDateTime(Long epochMilli) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMilli), ZoneId.systemDefault());
    }

    /** yyyyMM, e.g. 202403. */
    public static Integer getYearMonth(LocalDate date) {
        return date.getYear() * 100 + date.getMonthValue();
    }

    /** ISO week-based year and week, yyyyww, e.g. 202501 for 2024-12-30. */
    public static Integer getYearWeek(LocalDate date) {
        return date.get(IsoFields.WEEK_BASED_YEAR) * 100 + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /** yyyyMMddHH, e.g. 2024031509; fits an int until the year 2147. */
    public static Integer getYearMonthDayHour(LocalDateTime dateTime) {
        return ((dateTime.getYear() * 100 + dateTime.getMonthValue()) * 100 + dateTime.getDayOfMonth()) * 100
                + dateTime.getHour();
    }
}
