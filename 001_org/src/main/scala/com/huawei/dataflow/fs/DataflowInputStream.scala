package com.huawei.dataflow.fs

/**
 * Read-side stream returned by FileSystem.open. seek, getPos and skip let callers move within the
 * file instead of only reading it in order from the start.
 */
trait DataflowInputStream {
  /**
    * Reads the next byte of data from the input stream.
    * @return the next byte of data, or -1 if the end of the stream is reached.
    */
  def read(): Int
  /**
   * Bulk counterpart of read(); offset and length select the region of buffer to use.
   */
  def read(buffer: Array[Byte], offset: Int, length: Int): Int

  /**
    * Seek to a given offset from the start of the file.
    * The next {@link #read()} or {@link #read(byte[], int, int)} call will
    * return data at the offset
    * @param pos offset in the file in bytes -must be 0 or greater.
    */
  def seek(pos: Long)
  /**
    * Get the current position in the input stream.
    * @return the current offset from the start of the file
    */
  def getPos(): Long
  /**
    * Close the stream. After this the stream is not usable.
    * After being closed, an {@link #available()} call must return 0.
    */
  def close()
  /**
    * How many bytes are remaining in the stream.
    * @return a number equal to or greater than 0.
    */
  def available(): Int
  /**
    * Skip over a number of bytes in the stream. After skipping <i>n</i>
    * bytes, the next read operation will return the <i>n</i> + 1 byte.
    * @param n number of bytes to skip -if negative, 0 bytes are skipped.
    * @return the number of bytes actually skipped.
    */
  def skip(n: Long): Long

}
