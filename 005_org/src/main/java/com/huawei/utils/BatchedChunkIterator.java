/*
 * Pull-style iterator over int values whose calls may throw IOException.
 */
package com.huawei.utils;

import java.io.IOException;

public interface BatchedChunkIterator {
  int next() throws IOException;

  boolean hasNext() throws IOException;
}
