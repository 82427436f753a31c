/*
 * Turns timestamp text into epoch milliseconds for SQL, or reads the clock. Both eval overloads
 * that take text send it through parseToTimeMillis with defaultZone, the system default
 * zone, and null or empty text returns the current time instead. Parse failures are printed and
 * come back as Long.MinValue, which eval passes on unchanged. Because several paths read the
 * clock, the function reports itself as non-deterministic.
 */
package org.apache.flink.table.planner.functions.csfunctions

import java.text.{ParseException, SimpleDateFormat}
import java.util.TimeZone

import org.apache.flink.table.functions.ScalarFunction
import org.apache.flink.table.utils.ThreadLocalCache

import scala.util.{Failure, Success, Try}

/**
* UDFs that convert timestamp strings to unix timestamps in milliseconds.
*/
class HuaweiUnixTimestampMs extends ScalarFunction {

}

object HuaweiUnixTimestampMs extends ScalarFunction {
  /**
   * This pattern is used by the one-argument eval, and SSS reads milliseconds.
   */
  private val regularFormat = "yyyy-MM-dd HH:mm:ss.SSS"
  private val defaultZone = TimeZone.getDefault

  private def parseToTimeMillis(dateStr: String, format: String, tz: TimeZone): Long = {
    val threadLocalCache = new ThreadLocalCache[String, SimpleDateFormat]() {
      override def getNewInstance(key: String): SimpleDateFormat = {
        new SimpleDateFormat(key)
      }
    }

    // The cache is built inside this call, so each call gets a new SimpleDateFormat for the
    // pattern.
    val formatter = threadLocalCache.get(format)
    // The zone must be set before parsing, because text with no zone is read in it.
    formatter.setTimeZone(tz)
    val result = Try(Option(formatter.parse(dateStr).getTime))
    result match {
      case Success(Some(value)) =>
        value match {
          case res: Long => res
          case _ => throw new NumberFormatException(s"Type mismatch. Should be Long type: $value")
        }
      // Errors are printed to stderr and turned into Long.MinValue, so callers get a sentinel
      // value instead of an exception.
      case Failure(exception) =>
        exception.printStackTrace()
        Long.MinValue
    }
  }

  /**
   * Get a long value from current timestamp.
   */
  def eval(): Long = {
    System.currentTimeMillis()
  }

  /**
   * Get a long value by timestamp string with default format 'yyyy-MM-dd HH:mm:ss.SSS'.
   *
   * str: A string to convert.Its format should be 'yyyy-MM-dd HH:mm:ss.SSS'
   * The input time string is read in the system default time zone.
   */
  def eval(str: String): Long = {
    // Return current unix timestamp if the input is empty
    if (str == null || str.isEmpty) {
      return System.currentTimeMillis()
    }

    try {
      val ts = parseToTimeMillis(str, regularFormat, defaultZone)
      if (Long.MinValue == ts) {
        // this means we met an error while parsing
        Long.MinValue
      } else {
        ts
      }
    } catch {
      case e: ParseException =>
        0
    }
  }

  /**
   * Get a long value by timestamp string and a format.
   *
   * str: A string to convert
   * format: The date format of 'str', e.g. 'yyyy-MM-dd HH:mm:ss.SSS'
   */
  def eval(str: String, format: String): Long = {
    // Return current unix timestamp if the input is empty
    if (str == null || str.isEmpty) {
      return System.currentTimeMillis()
    }

    try {
      val ts = parseToTimeMillis(str, format, defaultZone)
      if (Long.MinValue == ts) {
        // this means we met an error while parsing
        Long.MinValue
      } else {
        ts
      }
    } catch {
      case e: ParseException =>
        0
    }
  }

  /**
   * Clock reads in eval make results differ between calls, so the planner must not fold them into
   * constants.
   */
  override def isDeterministic(): Boolean = false
}
