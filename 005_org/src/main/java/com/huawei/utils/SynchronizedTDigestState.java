/*
 * Serializes calls on an Elasticsearch TDigestState by wrapping each overridden add overload, as
 * well as quantile, centroids and size, in a synchronized block on one mutex. This lets several
 * threads feed and read the same digest one call at a time. Inherited methods that are not
 * overridden here take no lock.
 */
package com.huawei.utils;

import com.tdunning.math.stats.Centroid;
import com.tdunning.math.stats.TDigest;

import java.util.Collection;
import java.util.List;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.search.aggregations.metrics.TDigestState;

/**
 * A thread-safe wrapper around a {@link TDigest} where all methods that update or access the
 * underlying data structure are blocking.
 */
public class SynchronizedTDigestState extends TDigestState {

  /**
   * Set to the instance itself, so outside code synchronizing on the object shares this lock.
   */
  final Object mutex;

  public SynchronizedTDigestState(double compression) {
    super(compression);
    this.mutex = this;
  }

  @Override
  public void add(double x, int w) {
    synchronized (mutex) {
      super.add(x, w);
    }
  }

  @Override
  public void add(List<? extends TDigest> others) {
    synchronized (mutex) {
      super.add(others);
    }
  }

  @Override
  public void add(double x, int w, List<Double> data) {
    synchronized (mutex) {
      super.add(x, w, data);
    }
  }

  @Override
  public void add(double x) {
    synchronized (mutex) {
      super.add(x);
    }
  }

  @Override
  public void add(TDigest other) {
    synchronized (mutex) {
      super.add(other);
    }
  }

  @Override
  public double quantile(double q) {
    synchronized (mutex) {
      return super.quantile(q);
    }
  }

  @Override
  public Collection<Centroid> centroids() {
    synchronized (mutex) {
      return super.centroids();
    }
  }

  @Override
  public long size() {
    synchronized (mutex) {
      return super.size();
    }
  }
}
