/*
 * Vehicle cache entry that adds a vehicle purpose to the county, city and province codes and group
 * id held by GroupCache. The no-arg constructor leaves every field unset.
 */
package com.zw.streaming.entity.adas;

import lombok.Data;

/**
 * 车辆缓存
 *
 */
@Data
public class VehicleCache extends GroupCache {
    private String vehiclePurpose;

    public VehicleCache(Integer countyCode, Integer cityCode, Integer provinceCode, String groupId, String vehiclePurpose) {
        super(countyCode, cityCode, provinceCode, groupId);
        this.vehiclePurpose = vehiclePurpose;
    }

    public VehicleCache() {
    }
}
