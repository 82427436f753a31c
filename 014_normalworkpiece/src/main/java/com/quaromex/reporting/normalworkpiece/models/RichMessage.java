/*
 * Extends a Message with time buckets and MD5 keys that identify one device's hourly, daily,
 * weekly, monthly or shift bucket. The constructor copies the source message and derives day,
 * yearMonth and yearWeek from shiftStartTime, but hour from usingDate. It then fills each key
 * through its getter. Each getter concatenates a fixed prefix, the ids, the program or shift
 * fields and its bucket, and caches the hex digest after the first call.
 */
package com.quaromex.reporting.normalworkpiece.models;

import com.quaromex.reporting.commons.utils.DateUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.apache.commons.codec.digest.DigestUtils;

@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class RichMessage extends Message {
    Integer yearMonth;
    Integer yearWeek;
    LocalDate day;
    Integer hour;
    String hourlyKeyHash;
    String dailyKeyHash;
    String weeklyKeyHash;
    String monthlyKeyHash;
    String dailyShiftKeyHash;

    public RichMessage(Message message) {
        super(message);
        Long usingDate = message.getUsingDate();
        LocalDate shiftDate = DateUtil.timeLong2LocalDate(message.getShiftStartTime());
        LocalDateTime localDateTime = DateUtil.timeLong2LocalDateTime(usingDate);
        // The buckets must be set before the hash getters below run. Each key includes its bucket,
        // and a still-null bucket would enter the key as the text null.
        this.day = shiftDate;
        this.yearMonth = DateUtil.getYearMonth(shiftDate);
        this.yearWeek = DateUtil.getYearWeek(shiftDate);
        this.hour = DateUtil.getYearMonthDayHour(localDateTime);
        this.dailyKeyHash = getDailyKeyHash();
        this.weeklyKeyHash = getWeeklyKeyHash();
        this.monthlyKeyHash = getMonthlyKeyHash();
        this.hourlyKeyHash = getHourlyKeyHash();
        this.dailyShiftKeyHash = getDailyShiftKeyHash();
    }

    public String getHourlyKeyHash() {
        // The cached value is returned while it is set, so changing an id or bucket through a
        // setter afterwards keeps the old hash. A record built by the no-argument constructor
        // computes the hash here on first use.
        if (this.hourlyKeyHash == null) {
            // Null values concatenate as null: with factoryId 1, workshopId 2 and productionLineId
            // null, the key begins normal-workpiece-hourly12null.
            String key = "normal-workpiece-hourly" + this.getFactoryId() + this.getWorkshopId() + this.getProductionLineId() + this.getDeviceGroupId()
                    + this.getDeviceId() + this.getTenantId() + this.getProgramName() + hour;
            this.hourlyKeyHash = DigestUtils.md5Hex(key);
        }
        return this.hourlyKeyHash;
    }

    public String getDailyKeyHash() {
        if (this.dailyKeyHash == null) {
            String key = "normal-workpiece-daily" + this.getFactoryId() + this.getWorkshopId() + this.getProductionLineId() + this.getDeviceGroupId()
                    + this.getDeviceId() + this.getTenantId() + this.getProgramName() + day;
            this.dailyKeyHash = DigestUtils.md5Hex(key);
        }
        return this.dailyKeyHash;
    }

    public String getWeeklyKeyHash() {
        if (this.weeklyKeyHash == null) {
            String key = "normal-workpiece-weekly" + this.getFactoryId() + this.getWorkshopId() + this.getProductionLineId() + this.getDeviceGroupId()
                    + this.getDeviceId() + this.getTenantId() + this.getProgramName() + yearWeek;
            this.weeklyKeyHash = DigestUtils.md5Hex(key);
        }
        return this.weeklyKeyHash;
    }


    public String getMonthlyKeyHash() {
        if (this.monthlyKeyHash == null) {
            String key = "normal-workpiece-monthly" + this.getFactoryId() + this.getWorkshopId() + this.getProductionLineId() + this.getDeviceGroupId()
                    + this.getDeviceId() + this.getTenantId() + this.getProgramName() + yearMonth;
            this.monthlyKeyHash = DigestUtils.md5Hex(key);
        }
        return this.monthlyKeyHash;
    }

    public String getDailyShiftKeyHash() {
        if (this.dailyShiftKeyHash == null) {
            // Unlike the other keys, this one leads with tenantId, adds workCenterId and shiftId,
            // and leaves out programName. All programs of a device on one shift day therefore
            // share a key.
            String key = "normal-workpiece-shift" + this.getTenantId() + this.getFactoryId() + this.getWorkshopId() + this.getProductionLineId() + this.getWorkCenterId() +
                    this.getDeviceGroupId() + this.getDeviceId() + day + this.getShiftId();
            this.dailyShiftKeyHash = DigestUtils.md5Hex(key);

        }
        return this.dailyShiftKeyHash;
    }
}
