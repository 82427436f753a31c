/*
 * Checks IP look-ups of country, province, city and coordinates against a test IP table. An
 * address inside a range gives that range's values, in Chinese for "cn" and in English for "EN" or
 * no argument. An address outside every range gives the defaults. Key-value splitting with a regex
 * separator is checked as well.
 */
package org.apache.flink.table.planner.functions.huawei.csfunction

import org.junit.jupiter.api.Assertions.{assertEquals, assertFalse, assertTrue}
import org.junit.jupiter.api.Test

/** J2: geo look-ups over the test IP table (test resource cleanCityWO.txt) and string built-ins. */
class HuaweiGeoFunctionsTest {

  @Test
  def ipInARangeGivesItsPlaceAndOtherIpsTheDefaults(): Unit = {
    assertEquals("中国", HuaweiGeoFunctions.ipToCountry("1.2.3.4"))
    assertEquals("广东", HuaweiGeoFunctions.ipToProvince("1.2.3.4", "cn"))
    assertEquals("Guangdong", HuaweiGeoFunctions.ipToProvince("1.2.3.4"))
    assertEquals("Beijing", HuaweiGeoFunctions.ipToProvince("10.0.7.1", "EN"))
    assertEquals("深圳", HuaweiGeoFunctions.ipToCity("1.2.3.4"))
    assertEquals("22.54,114.05", HuaweiGeoFunctions.ipToCityGeo("1.2.3.4"))
    // "*" stands for no coordinate.
    assertEquals("0.0,0.0", HuaweiGeoFunctions.ipToCityGeo("10.0.0.1"))

    assertEquals("未知", HuaweiGeoFunctions.ipToCountry("1.2.4.1"))
    assertEquals("Unknown", HuaweiGeoFunctions.ipToProvince("192.168.0.1"))

    // The entry separator is a regex, so "|" has to be escaped.
    assertEquals("2", HuaweiStringFunctions.getKeyValue("a:1|b:2", "\\|", ":", "b"))
    assertEquals("2", HuaweiStringFunctions.getKeyValue("a|b:2", "\\|", ":", "b"))
    assertTrue(HuaweiStringFunctions.isDigits("0042"))
    assertFalse(HuaweiStringFunctions.isURL(null))
  }
}
