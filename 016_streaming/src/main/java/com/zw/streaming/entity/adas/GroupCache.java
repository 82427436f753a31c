package com.zw.streaming.entity.adas;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 组织缓存: region codes and groupId of a vehicle's group (VehicleCache extends it).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GroupCache {
    private Integer countyCode;
    private Integer cityCode;
    private Integer provinceCode;
    private String groupId;
}
