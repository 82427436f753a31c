package org.apache.flink.streaming.examples;

import org.apache.flink.api.common.JobExecutionResult;
import org.apache.flink.api.common.JobID;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RestOptions;
import org.apache.flink.runtime.executiongraph.AccessExecutionGraph;
import org.apache.flink.runtime.executiongraph.AccessExecutionJobVertex;
import org.apache.flink.runtime.minicluster.MiniCluster;
import org.apache.flink.runtime.minicluster.MiniClusterConfiguration;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.graph.StreamGraph;

/**
 * Context environment for the examples' endless jobs: the execute of a main runs the job for a few seconds on a
 * MiniCluster made from the environment's configuration (as the local executor makes it), then cancels it and keeps
 * the stream graph and the cancelled job's execution graph.
 */
public class TimedMiniClusterEnvironment extends StreamExecutionEnvironment {
	public static StreamGraph graph;
	public static AccessExecutionGraph run;
	private final long runMillis;

	private TimedMiniClusterEnvironment(Configuration conf, long runMillis) {
		super(conf);
		this.runMillis = runMillis;
	}

	public static void install(Configuration conf, long runMillis) {
		initializeContextEnvironment(c -> new TimedMiniClusterEnvironment(conf, runMillis));
	}

	public static void uninstall() {
		resetContextEnvironment();
	}

	/** Records that the task of the vertex with this name prefix took in. */
	public static long recordsIn(String vertexName) {
		for (AccessExecutionJobVertex vertex : run.getVerticesTopologically()) {
			if (vertex.getName().startsWith(vertexName)) {
				return vertex.getTaskVertices()[0].getCurrentExecutionAttempt().getIOMetrics().getNumRecordsIn();
			}
		}
		throw new IllegalArgumentException("no vertex " + vertexName);
	}

	@Override
	public JobExecutionResult execute(StreamGraph streamGraph) throws Exception {
		graph = streamGraph;
		Configuration conf = Configuration.fromMap(getConfiguration().toMap());
		conf.set(RestOptions.BIND_PORT, "0");
		try (MiniCluster cluster = new MiniCluster(new MiniClusterConfiguration.Builder()
				.setConfiguration(conf).setNumSlotsPerTaskManager(4).build())) {
			cluster.start();
			JobID id = cluster.submitJob(streamGraph.getJobGraph()).get().getJobID();
			Thread.sleep(runMillis);
			cluster.cancelJob(id).get();
			cluster.requestJobResult(id).get();
			run = cluster.getArchivedExecutionGraph(id).get();
		}
		return null;
	}
}
