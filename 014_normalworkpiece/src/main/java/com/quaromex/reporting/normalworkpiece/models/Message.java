/*
 * Plain data holder for one deserialized device record. Lombok generates getters, setters, a
 * no-argument constructor and toString over the private fields, and a copy constructor lets
 * subclasses start from an existing record.
 */
package com.quaromex.reporting.normalworkpiece.models;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Getter
@Setter
@NoArgsConstructor
@ToString
@FieldDefaults(level = AccessLevel.PRIVATE)
public class Message {
    Long factoryId;
    Long workshopId;
    Long productionLineId;
    Long deviceGroupId;
    Long workCenterId;
    Long deviceId;
    Long tenantId;
    Integer academicBeatLong;
    String programName;
    /**
     * Starts at 1 for objects built with the no-argument constructor, so a record whose JSON lacks
     * count is counted once. An explicit null stays null.
     */
    Integer count = 1;
    Long usingDate;
    Long shiftStartTime;
    Long shiftEndTime;
    Long shiftId;

    /**
     * Copies each field one by one, so any field added to the class must be added here too.
     */
    public Message(Message message) {
        this.factoryId = message.factoryId;
        this.workshopId = message.workshopId;
        this.productionLineId = message.productionLineId;
        this.deviceGroupId = message.deviceGroupId;
        this.workCenterId = message.workCenterId;
        this.deviceId = message.deviceId;
        this.tenantId = message.tenantId;
        this.academicBeatLong = message.academicBeatLong;
        this.programName = message.programName;
        this.count = message.count;
        this.usingDate = message.usingDate;
        this.shiftStartTime = message.shiftStartTime;
        this.shiftEndTime = message.shiftEndTime;
        this.shiftId = message.shiftId;
    }
}
