/*
 * Keeps string settings in a mutable map: setString overwrites any earlier value for a key, and
 * getString returns the given default for absent keys.
 */
package com.huawei.dataflow.fs

import scala.collection.mutable.HashMap

class Configuration() {
  val confData: HashMap[String, String] = new HashMap[String, String]()

  def setString(key: String, value: String) = {
    confData.update(key, value)
  }

  def getString(key: String, defaultValue: String): String = {
    confData.getOrElse(key, defaultValue)
  }
}
