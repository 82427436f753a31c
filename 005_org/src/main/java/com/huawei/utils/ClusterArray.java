/*
 * Binary-searches for the end of the run of values at the start of an array or range. It returns
 * the first index whose comparator result is nonzero, or the range end when every result is zero.
 * The default comparators compare each value with the first one, so the search is correct only
 * when the values equal to the first form a contiguous prefix.
 */
package com.huawei.utils;

import java.io.IOException;

/**
 * MODES="Cluster Array", that is, if x is the first element of an equal consecutive subarray, the
 * closest position of the x element after the subarray is returned
 */
public class ClusterArray {

  private ClusterArray() {}

  public static int clusterBound(int[] a) throws IOException {
    assert a != null;
    assert 0 < a.length;
    return doClusterBound(a, 0, a.length, (int doc) -> a[0] - doc);
  }

  public static int clusterBound(int[] a, Comparator comparator) throws IOException {
    assert a != null;
    assert a.length > 0;
    assert comparator != null;
    return doClusterBound(a, 0, a.length, comparator);
  }

  public static int clusterBoundRange(int[] a, int from, int to) throws IOException {
    assert a != null;
    assert from < to;
    assert to <= a.length;
    return doClusterBound(a, from, to, (int doc) -> a[from] - doc);
  }

  public static int clusterBoundRange(int[] a, int from, int to, Comparator comparator)
      throws IOException {
    assert a != null;
    assert from < to;
    assert to <= a.length;
    assert comparator != null;
    return doClusterBound(a, from, to, comparator);
  }

  private static int doClusterBound(int[] a, int from, int to, Comparator comparator)
      throws IOException {
    int low = from;
    int high = to - 1;

    // Example: a={3,3,3,5,7} with comparator a[0]-doc: mid=2 gives 0 so low=3, then mid=3 gives -2
    // so high=2, the loop ends and 3 is returned.
    while (low <= high) {
      int mid = (low + high) >>> 1;
      int midVal = comparator.compare(a[mid]);

      if (0 != midVal) {
        high = mid - 1;
      } else {
        low = mid + 1;
      }
    }
    return low;
  }

  public interface Comparator {
    int compare(int doc) throws IOException;
  }
}
