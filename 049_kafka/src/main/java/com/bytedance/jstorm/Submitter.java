package com.bytedance.jstorm;

import backtype.storm.generated.StormTopology;

import java.util.Map;

/**
 * Hands a built topology to a cluster. Topology loads the implementation named by
 * topology_submitter_class (a public no-argument constructor).
 */
public interface Submitter {
  void submitTopology(String user, String name, Map conf, StormTopology topology) throws Exception;
}
