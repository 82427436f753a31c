/*
 * Companion object provides standalone string scalar functions: splitting into a Flink array,
 * reading one value from a delimited key-value string, and checks for letters, numbers, digits and
 * URL syntax. The methods share no state, and null inputs give null or false instead of throwing.
 */
package org.apache.flink.table.planner.functions.huawei.csfunction

import java.net.URL

import org.apache.commons.lang.StringUtils
import org.apache.commons.lang3.math.NumberUtils
import org.apache.flink.table.data.binary.BinaryStringData
import org.apache.flink.table.data.{ArrayData, GenericArrayData}
import org.apache.flink.table.functions.ScalarFunction

class HuaweiStringFunctions extends ScalarFunction{

}

object HuaweiStringFunctions extends ScalarFunction {

  /**
   *
   * 字符串分割
   */
  def stringToArray(str: String, separator: String): ArrayData = {

    if (str == null || separator == null) {
      null
    } else {
      // The separator is a regular expression and trailing empty pieces are dropped, so "a,b,,"
      // split on "," gives two elements, each wrapped as BinaryStringData for Flink's internal
      // string format.
      val array: Array[AnyRef] = str.split(separator).map(BinaryStringData.fromString(_)).asInstanceOf[Array[AnyRef]]
      new GenericArrayData(array)
    }
  }

  /**
   *
   * 提取key-value值
   */
  def getKeyValue(str: String, delimiter: String, spliter: String, key: String): String = {
    if (StringUtils.isEmpty(str) || StringUtils.isEmpty(delimiter) || StringUtils.isEmpty(spliter) || StringUtils.isEmpty(key)) {
      null
    } else {
      val map: Map[String, String] = str.split(delimiter).toStream.map(x => {
        // A pair without spliter or value maps its key to null. With duplicate keys the last pair
        // wins. Both separators are regular expressions.
        val y = x.split(spliter)
        (y.headOption.getOrElse(""), y.lift(1).orNull)
      }).toMap
      map.get(key).orNull
    }

  }

  /**
   * 是否全字母
   *
   */
  def isAlpha(str: String): Boolean = {
    if (StringUtils.isEmpty(str)){
      false
    }else{
      StringUtils.isAlpha(str)
    }
  }

  /**
   * 是否数字
   *
   */
  def isNumber(str: String): Boolean = {
    NumberUtils.isNumber(str)
  }

  /**
   * 是否整数
   *
   */
  def isDigits(str: String): Boolean = {
    NumberUtils.isDigits(str)
  }

  /**
   * 是否合理URL
   *
   */
  def isURL(str: String): Boolean = {
    if (StringUtils.isEmpty(str)) return false
    try {
      // Only syntax is checked: the constructor throws for a missing or unknown protocol, so
      // "example.com" gives false, and no connection is opened.
      new URL(str)
      true
    } catch {
      case ex: Exception =>
         false
    }
  }
}
