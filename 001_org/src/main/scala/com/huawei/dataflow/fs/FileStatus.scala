package com.huawei.dataflow.fs

/**
 * Returned by getFileStatus and listStatus. Both times are epoch milliseconds, getLen counts
 * bytes, and isDir tells directories apart from files.
 */
trait FileStatus {
  /**
    * Get the length of this file, in bytes.
    * @return the length of this file, in bytes.
    */
  def getLen: Long

  /**
    * Get the block size of the file.
    * @return the number of bytes
    */
  def getBlockSize: Long

  /**
    * Return the access time of the file.
    * @return access time of the file, in milliseconds since January 1, 1970 UTC.
    */
  def getAccessTime: Long

  /**
    * Get the modification time of the file.
    * @return modification time of file in milliseconds since January 1, 1970 UTC.
    */
  def getModificationTime: Long

  /**
    * Get the replication factor of a file.
    * @return the replication factor of a file.
    */
  def getReplication: Short

  /**
    * Get the path.
    * @return the path
    */
  def getPath: Path

  /**
    * Checking if the path refers to a directory.
    * @return true if the path refers to a directory, otherwise false.
    */
  def isDir: Boolean
}
