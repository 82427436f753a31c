/*
 * Companion object exposes IP geolocation lookups as Flink scalar functions, each passing one IP
 * string to an IpConverter method; the class is empty.
 */
package org.apache.flink.table.planner.functions.huawei.csfunction

import org.apache.flink.table.functions.ScalarFunction
import org.apache.flink.table.planner.functions.huawei.util.IpConverter

class HuaweiGeoFunctions extends ScalarFunction {
}

object HuaweiGeoFunctions extends ScalarFunction {

  def ipToCountry(str: String): String = {
    IpConverter.ip2country_cn(str)
  }

  def ipToProvince(str: String): String = {
    IpConverter.ip2province(str)
  }

  def ipToProvince(str: String,language:String): String = {
    // Only "CN", in any letter case, selects ip2province_cn; every other language uses
    // ip2province.
    if (language.equalsIgnoreCase("CN")){
      IpConverter.ip2province_cn(str)
    }else{
      IpConverter.ip2province(str)
    }
  }

  def ipToCity(str: String): String = {
    IpConverter.ip2city_cn(str)
  }

  def ipToCityGeo(str: String): String = {
    IpConverter.ip2citygeo(str)
  }
}
