/*
 * Binary searches over a sorted slice [from, to) of doc values, steered only by the sign of a
 * comparator result. In ascending order, the lower-bound search returns the first index whose
 * result is >= 0, and the upper-bound search returns the last index whose result is < 0. In
 * descending order, they return the last index >= 0 and the first index < 0.
 */
package com.huawei.utils;

import java.io.IOException;

public class RangeSearcher {
  public static int firstGreaterOrEqualThanLowerBound(
      int[] docs, int from, int to, boolean asc, Comparator comparator) throws IOException {
    int low = from;
    int high = to - 1;
    if (asc) {
      while (low <= high) {
        int mid = (low + high) >>> 1;
        int midVal = comparator.compare(docs[mid]);

        if (midVal >= 0) {
          high = mid - 1;
        } else {
          low = mid + 1;
        }
      }
      // Returns to when every result is negative.
      return low;
    } else {
      // the docs are in descending order here
      while (low <= high) {
        int mid = (low + high) >>> 1;
        int midVal = comparator.compare(docs[mid]);

        if (midVal >= 0) {
          low = mid + 1;
        } else {
          high = mid - 1;
        }
      }
      // Returns from-1 when no element gives a result >= 0.
      return high;
    }
  }

  public static int lastLessThanUpperBound(
      int[] docs, int from, int to, boolean asc, Comparator comparator) throws IOException {
    int low = from;
    int high = to - 1;
    if (asc) {
      while (low <= high) {
        int mid = (low + high) >>> 1;
        int midVal = comparator.compare(docs[mid]);

        if (midVal < 0) {
          low = mid + 1;
        } else {
          high = mid - 1;
        }
      }
      // Returns from-1 when every result is >= 0.
      return high;
    } else {
      // the docs are in descending order here
      while (low <= high) {
        int mid = (low + high) >>> 1;
        int midVal = comparator.compare(docs[mid]);

        if (midVal < 0) {
          high = mid - 1;
        } else {
          low = mid + 1;
        }
      }
      // Returns to when no element gives a negative result.
      return low;
    }
  }

  public interface Comparator {
    int compare(int doc) throws IOException;
  }
}
