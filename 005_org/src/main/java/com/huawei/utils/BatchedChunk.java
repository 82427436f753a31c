/*
 * Fixed-capacity int buffer that append fills and reset reuses; reset only rewinds the length, and
 * bucket is a tag that starts at -1 and returns to -1 on reset.
 */
package com.huawei.utils;

public class BatchedChunk {
  private int[] chunk;
  private int capacity;
  private int len = 0;
  private long bucket = -1;

  public BatchedChunk(int capacity) {
    this.capacity = capacity;
    chunk = new int[capacity];
  }

  public int[] chunk() {
    return chunk;
  }

  public int value(int i) {
    return chunk[i];
  }

  /**
   * Call only while full() is false; a further append writes past the end of the array.
   */
  public void append(int doc) {
    chunk[len] = doc;
    ++len;
  }

  public void reset() {
    len = 0;
    bucket = -1;
  }

  public int len() {
    return len;
  }

  public boolean full() {
    return len >= capacity;
  }

  public boolean empty() {
    return len == 0;
  }

  public long bucket() {
    return bucket;
  }

  public void setBucket(long bucket) {
    this.bucket = bucket;
  }
}
