package com.bytedance.jstorm;

import backtype.storm.Config;
import backtype.storm.StormSubmitter;
import backtype.storm.generated.StormTopology;

import java.util.Map;

/** The default Submitter: submits to the JStorm cluster that the storm configuration names, as the given user. */
public class JStormSubmitter implements Submitter {
  @Override
  public void submitTopology(String user, String name, Map conf, StormTopology topology) throws Exception {
    conf.put(Config.TOPOLOGY_SUBMITTER_USER, user);
    StormSubmitter.submitTopology(name, conf, topology);
  }
}
