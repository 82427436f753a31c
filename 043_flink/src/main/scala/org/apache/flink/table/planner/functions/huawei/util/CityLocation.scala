/*
 * Immutable record holding a location's country, province, city and Float latitude and longitude.
 */
package org.apache.flink.table.planner.functions.huawei.util

case class CityLocation(
                         country:String
                   ,province:String
                   ,city:String
                   ,lat:Float
                   ,lon:Float
                       )
