package org.apache.flink.jstorm.api;

import backtype.storm.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.flink.api.common.JobStatus;
import org.apache.flink.client.cli.CliFrontendParser;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.DeploymentOptions;
import org.apache.flink.configuration.DeploymentOptionsInternal;
import org.apache.flink.configuration.GlobalConfiguration;
import org.apache.flink.core.execution.JobClient;
import org.apache.flink.jstorm.util.YarnConfig;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.yarn.cli.FlinkYarnSessionCli;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Submits a FlinkTopology as a Flink job. In local mode it runs on a mini cluster in this
 * process: attached, the call returns once the job runs (a topology never ends on its own);
 * shutdownLocalCluster stops it. Otherwise it is deployed as a per-job cluster on YARN with the
 * configuration of the YarnConfig's Flink configuration directory and its Flink YARN command-line
 * options: detached, the call returns once the application runs; attached, once the job ends.
 */
public class FlinkSubmitter {
  private static final Logger LOG = LoggerFactory.getLogger(FlinkSubmitter.class);

  public static void submitTopology(String name, Config conf, FlinkTopology topology) throws Exception {
    Configuration flinkConf;
    if (topology.isLocalMode()) {
      flinkConf = new Configuration();
      flinkConf.set(DeploymentOptions.TARGET, "local");
    } else if (topology.getYarnConfig() != null) {
      flinkConf = yarnConfiguration(topology.getYarnConfig());
    } else {
      throw new IllegalArgumentException("topology " + name + " is neither in local mode nor has a YARN configuration");
    }
    flinkConf.set(DeploymentOptions.ATTACHED, !topology.isDetached());
    StreamExecutionEnvironment env = new StreamExecutionEnvironment(flinkConf);
    topology.translate(env, name, conf);
    JobClient job = env.executeAsync(name);
    LOG.info("submitted topology {} as Flink job {}", name, job.getJobID());
    if (topology.isLocalMode()) {
      topology.setLocalJob(job);
      if (!topology.isDetached()) {
        waitUntilRunning(job);
      }
    } else if (!topology.isDetached()) {
      job.getJobExecutionResult().get();
    }
  }

  private static void waitUntilRunning(JobClient job) throws Exception {
    JobStatus status;
    while ((status = job.getJobStatus().get()) != JobStatus.RUNNING) {
      if (status.isGloballyTerminalState()) {
        job.getJobExecutionResult().get();
        throw new IllegalStateException("job " + job.getJobID() + " ended as " + status);
      }
      Thread.sleep(100);
    }
  }

  /**
   * The Flink configuration of the YARN deployment: the directory's configuration file, overridden by
   * the command-line YARN options (a per-job cluster unless -yid names a session). -yn (the task
   * manager count) and -yr (resources) are read by the launcher and take no part here.
   */
  static Configuration yarnConfiguration(YarnConfig yarnConfig) throws Exception {
    String confDir = yarnConfig.getFlinkConfDir();
    Configuration flinkConf = GlobalConfiguration.loadConfiguration(confDir);
    FlinkYarnSessionCli cli = new FlinkYarnSessionCli(flinkConf, confDir, "y", "yarn");
    Options options = new Options();
    cli.addGeneralOptions(options);
    cli.addRunOptions(options);
    options.addOption("yn", "yarncontainer", true, "number of task managers");
    options.addOption("yr", "yarnresources", true, "resources of the topology");
    List<String> args = yarnConfig.getCmdArgs() == null ? new ArrayList<>() : yarnConfig.getCmdArgs();
    CommandLine commandLine = CliFrontendParser.parse(options, args.toArray(new String[0]), true);
    flinkConf.addAll(cli.toConfiguration(commandLine));
    flinkConf.set(DeploymentOptionsInternal.CONF_DIR, confDir);
    return flinkConf;
  }
}
