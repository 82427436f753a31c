package com.huawei.dataflow.fs

/**
 * Write-side stream returned by both FileSystem.create overloads and by append. After close, the
 * stream's resources are released.
 */
trait DataflowOutputStream {
  /**
    * Writes the specified byte to the output stream.
    * @param b the byte.
    */
  def write(b: Int)

  /**
    * Write bytes to output stream, abide by OutputStream specifications.
    * @param b byte array containing data.
    * @param off offset to start reading from b.
    * @param len number of bytes to write.
    */
  def write(b: Array[Byte], off: Int, len: Int)

  /**
    * get current position
    * @return current position
    */
  def getPos(): Long

  /**
    * Closes this output stream and releases any system resources associated
    * with the stream.
    */
  def close()
  def flush()
  def sync()

}
