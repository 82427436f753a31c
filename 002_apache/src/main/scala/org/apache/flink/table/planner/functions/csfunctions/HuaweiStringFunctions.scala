/*
 * Static string helpers for SQL calls: splitting text into a Flink array, reading one value from a
 * key-value list, and letter, number and URL checks. Each method stands alone, and the string,
 * key-value and URL methods guard against null or empty input, answering null or false instead of
 * throwing.
 */
package org.apache.flink.table.planner.functions.csfunctions

import java.net.URL

import org.apache.commons.lang.StringUtils
import org.apache.commons.lang3.math.NumberUtils
import org.apache.flink.table.data.binary.BinaryStringData
import org.apache.flink.table.data.{ArrayData, GenericArrayData}
import org.apache.flink.table.functions.ScalarFunction

/**
* UDFs that provide java string calls.
*/
class HuaweiStringFunctions extends ScalarFunction {}

object HuaweiStringFunctions extends ScalarFunction {

  /**
   * Convert a string to a ArrayData. This method's result will be like Array in hive.
   *
   * str : A string to convert.
   * separator : A string represents a delimiter. This is a regular expression.
   */
  def stringToArray(str: String, separator: String): ArrayData = {
    if (str == null || separator == null) {
      return null
    }

    // Java's regex split drops trailing empty pieces, so "a,b,," with "," yields ["a","b"]. Each
    // piece becomes BinaryStringData, the internal string form that ArrayData holds.
    new GenericArrayData(
      str.split(separator).map(x => BinaryStringData.fromString(x)).asInstanceOf[Array[Object]])
  }

  /**
   * Get value string from key-value string.
   *
   * str : A key-value string.
   * delimiter : A string represents a delimiter to split 'str' into key-value.
   * spliter : A string represents a delimiter for key and value.
   * key : Represents key to find value.
   */
  def getKeyValue(str: String,
                  delimiter: String,
                  spliter: String,
                  key: String): String = {
    if (!StringUtils.isEmpty(str) &&
      !StringUtils.isEmpty(delimiter) &&
      !StringUtils.isEmpty(spliter) &&
      !StringUtils.isEmpty(key)) {
      // Example: "a=1;b=2" with ";" and "=" and key "b" gives "2". A missing key gives null, and a
      // repeated key keeps its last value because toMap overwrites earlier pairs.
      str.split(delimiter).toStream
        .map(x => {
          val y = x.split(spliter)
          (y.headOption.getOrElse(""), y.lift(1).orNull)
        }).toMap.get(key).orNull
    } else {
      null
    }
  }

  /**
   * Verify whether the string parameter is all alpha or not.
   *
   * str : A string.
   */
  def isAlpha(str: String): Boolean = {
    // The empty guard makes null and "" false, whatever StringUtils.isAlpha answers for them.
    if (StringUtils.isEmpty(str)) {
      false
    } else {
      StringUtils.isAlpha(str)
    }
  }

  /**
   * Verify whether the string parameter is numeric or not.
   *
   * str : A string.
   */
  def isNumber(str: String): Boolean = {
    NumberUtils.isNumber(str)
  }

  /**
   * Verify whether the string parameter is digits only or not.
   *
   * str : A string.
   */
  def isDigits(str: String): Boolean = {
    NumberUtils.isDigits(str)
  }

  /**
   * Verify whether the string str is URL or not.
   *
   * str : A string.
   */
  def isURL(str: String): Boolean = {
    if (StringUtils.isEmpty(str)) {
      false
    } else {
      try {
        // Only construction matters: true means java.net.URL accepted the protocol and syntax, not
        // that the address can be reached.
        new URL(str)
        true
      } catch {
        case _: Exception => false
      }
    }
  }
}
