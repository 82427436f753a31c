package org.apache.flink.table.planner.functions.csfunctions

import org.apache.flink.table.data.binary.BinaryStringData
import org.apache.hadoop.security.UserGroupInformation

/**
 * CURRENT_USER follows the Hadoop security identity, SYSTEM_USER the JVM's user.name property; the
 * two can differ.
 */
object HuaweiSystemFunctions {

  /**
   * CURRENT_USER: get the current Hadoop user's short name
   */
  def getCurrentUser: BinaryStringData = BinaryStringData.fromString(UserGroupInformation.getCurrentUser.getShortUserName)

  /**
   * SYSTEM_USER: get login user
   */
  def getSystemUser: BinaryStringData = BinaryStringData.fromString(System.getProperty("user.name"))

}
