/*
 * Calls the string, unix-timestamp and system built-ins directly, with no query, on normal input
 * and on null, empty or malformed input. Current-time results are bounded by clock readings taken
 * around the calls. User names are compared with the JVM property and Hadoop's login user.
 */
package org.apache.flink.table.planner.functions.csfunctions

import org.apache.hadoop.security.UserGroupInformation
import org.junit.jupiter.api.Assertions.{assertEquals, assertFalse, assertNull, assertTrue}
import org.junit.jupiter.api.Test

/** J5: the string, unix-timestamp and system built-ins called as plain static functions. */
class HuaweiBuiltInFunctionsTest {

  @Test
  def builtInsAnswerValuesAndGuardNullOrEmptyInput(): Unit = {
    // The result has two elements, so the empty fields after "b" are not kept.
    val array = HuaweiStringFunctions.stringToArray("a,b,,", ",")
    assertEquals(2, array.size())
    assertEquals("b", array.getString(1).toString)
    assertNull(HuaweiStringFunctions.stringToArray(null, ","))
    assertEquals("2", HuaweiStringFunctions.getKeyValue("a=1;b=2", ";", "=", "b"))
    assertNull(HuaweiStringFunctions.getKeyValue("a=1;b=2", ";", "=", "c"))
    // An entry without splitter or value gives null for its key, not an exception.
    assertNull(HuaweiStringFunctions.getKeyValue("a=1;b;c=", ";", "=", "b"))
    assertNull(HuaweiStringFunctions.getKeyValue("", ";", "=", "a"))
    assertTrue(HuaweiStringFunctions.isAlpha("abc"))
    assertFalse(HuaweiStringFunctions.isAlpha(""))
    assertTrue(HuaweiStringFunctions.isNumber("1.5e3"))
    assertFalse(HuaweiStringFunctions.isDigits("12a"))
    assertTrue(HuaweiStringFunctions.isURL("https://flink.apache.org/x?y=1"))
    assertFalse(HuaweiStringFunctions.isURL("no url"))

    assertEquals(1500L,
      HuaweiUnixTimestampMs.eval("1970-01-01T00:00:01.500+0000", "yyyy-MM-dd'T'HH:mm:ss.SSSZ"))
    // An unparseable time with no format gives Long.MinValue instead of throwing.
    assertEquals(Long.MinValue, HuaweiUnixTimestampMs.eval("not a time"))
    val before = System.currentTimeMillis()
    // An empty string is read as the current time. The nanosecond value divided by 1,000,000 must
    // fall in the same window, for example 5,000,000,123 ns counts as 5,000 ms.
    val now = HuaweiUnixTimestampMs.eval("")
    val nanos = HuaweiUnixTimestampNs.eval()
    assertTrue(now >= before && nanos / 1000000 >= before && nanos / 1000000 <= System.currentTimeMillis())

    assertEquals(System.getProperty("user.name"), HuaweiSystemFunctions.getSystemUser.toString)
    assertEquals(UserGroupInformation.getLoginUser.getShortUserName,
      HuaweiSystemFunctions.getCurrentUser.toString)
  }
}
