package org.apache.flink.yarn;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;

import org.apache.curator.test.TestingServer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.HighAvailabilityOptions;
import org.apache.flink.configuration.MemorySize;
import org.apache.flink.core.memory.DataInputViewStreamWrapper;
import org.apache.flink.runtime.util.ZooKeeperUtils;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.CuratorFramework;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.hadoop.yarn.api.records.ApplicationSubmissionContext;
import org.apache.hadoop.yarn.api.records.ContainerLaunchContext;
import org.apache.hadoop.yarn.client.api.YarnClient;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.MiniYARNCluster;
import org.apache.hadoop.yarn.util.Records;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs of 046_yarn: clusters sharing a YARN queue reserve and release TaskManager resources through ZooKeeper.
 * Hosts: a curator-test TestingServer and a MiniYARNCluster (one NodeManager: 8 vcores, 4096 MB), both in-process on
 * 127.0.0.1; the clusters are applications submitted to it (unmanaged AMs, so the queue's resources stay free).
 */
class ZookeeperResourceReservationProviderTest {

	private static final Duration TIMEOUT = Duration.ofSeconds(1);

	private static TestingServer zooKeeper;
	private static MiniYARNCluster yarn;
	private static YarnClient yarnClient;
	private static CuratorFramework curator;

	@BeforeAll
	static void startHosts() throws Exception {
		zooKeeper = new TestingServer(-1, true);
		Configuration flinkConfig = new Configuration();
		flinkConfig.set(HighAvailabilityOptions.HA_ZOOKEEPER_QUORUM, zooKeeper.getConnectString());
		curator = ZooKeeperUtils.startCuratorFramework(flinkConfig, error -> { }).asCuratorFramework();

		YarnConfiguration yarnConfig = new YarnConfiguration();
		yarnConfig.setInt(YarnConfiguration.YARN_MINICLUSTER_NM_PMEM_MB, 4096);
		yarnConfig.setInt(YarnConfiguration.NM_VCORES, 8);
		yarnConfig.setBoolean(YarnConfiguration.NM_DISK_HEALTH_CHECK_ENABLE, false);
		yarn = new MiniYARNCluster("046_yarn", 1, 1, 1);
		yarn.init(yarnConfig);
		yarn.start();
		assertTrue(yarn.waitForNodeManagersToConnect(60_000));
		yarnClient = YarnClient.createYarnClient();
		yarnClient.init(yarn.getConfig());
		yarnClient.start();
	}

	@AfterAll
	static void stopHosts() throws Exception {
		yarnClient.stop();
		yarn.stop();
		curator.close();
		zooKeeper.close();
	}

	/** Submits an application to the "default" queue; its id names one Flink cluster. */
	private static String submitCluster(String name) throws Exception {
		ApplicationSubmissionContext context = yarnClient.createApplication().getApplicationSubmissionContext();
		context.setApplicationName(name);
		context.setUnmanagedAM(true);
		context.setAMContainerSpec(Records.newRecord(ContainerLaunchContext.class));
		return yarnClient.submitApplication(context).toString();
	}

	/**
	 * A provider reads the shared count and map when it starts, then keeps them current through ZooKeeper watches, which
	 * arrive a moment after another provider's write; so a provider that must see another's write is made after it.
	 */
	private static ZookeeperResourceReservationProvider provider(String clusterId, int jobReservationCount, String path) {
		return new ZookeeperResourceReservationProvider(curator, yarnClient, jobReservationCount, TIMEOUT, clusterId, path);
	}

	private static int counter(String path) throws Exception {
		return ByteBuffer.wrap(curator.getData().forPath(path + "-default/bucket-counter")).getInt();
	}

	private static Map<String, Tuple2<Double, Long>> reserved(String path) throws Exception {
		return ZookeeperResourceReservationProvider.createResourceMapSerializer().deserialize(
			new DataInputViewStreamWrapper(new ByteArrayInputStream(curator.getData().forPath(path + "-default/reserved"))));
	}

	@Test
	void secondClusterGetsWhatTheFirstLeaves() throws Exception {
		String a = submitCluster("A");
		String b = submitCluster("B");
		ZookeeperResourceReservationProvider clusterA = provider(a, 3, "/reserve");

		// 3 requested of 4 that fit: 6 vcores and 3072 MB stay reserved
		assertEquals(3, clusterA.tryReserveResources(3, 2.0, MemorySize.ofMebiBytes(1024)));
		ZookeeperResourceReservationProvider clusterB = provider(b, 3, "/reserve");
		// 2 vcores and 1024 MB are left: memory bounds B to 2
		assertEquals(2, clusterB.tryReserveResources(5, 0.5, MemorySize.ofMebiBytes(512)));
		assertEquals(0, clusterB.tryReserveResources(1, 0.5, MemorySize.ofMebiBytes(512)));

		assertEquals(2, counter("/reserve"));
		assertEquals(Map.of(a, Tuple2.of(6.0, 3072L), b, Tuple2.of(1.0, 1024L)), reserved("/reserve"));
	}

	@Test
	void releaseFreesTheReservationForTheOtherCluster() throws Exception {
		String b = submitCluster("B");
		ZookeeperResourceReservationProvider clusterA = provider(submitCluster("A"), 3, "/release");
		assertEquals(4, clusterA.tryReserveResources(10, 1.0, MemorySize.ofMebiBytes(1024)));
		assertEquals(0, provider(b, 3, "/release").tryReserveResources(1, 1.0, MemorySize.ofMebiBytes(512)));

		clusterA.clearResourceReservation();

		assertEquals(0, counter("/release"));
		assertEquals(Map.of(), reserved("/release"));
		// all 8 vcores and 4096 MB are free again: cpu bounds B to 4
		assertEquals(4, provider(b, 3, "/release").tryReserveResources(10, 2.0, MemorySize.ofMebiBytes(512)));
	}

	@Test
	void lockHeldPastTheTimeoutGivesNothingAndClearsNothing() throws Exception {
		ZookeeperResourceReservationProvider cluster = provider(submitCluster("A"), 3, "/locked");
		assertEquals(1, cluster.tryReserveResources(1, 1.0, MemorySize.ofMebiBytes(512)));

		// another JobManager of the queue holds the lock (a mutex instance of its own, so not re-entered)
		InterProcessMutex otherJobManager = new InterProcessMutex(curator, "/locked-default");
		otherJobManager.acquire();
		assertEquals(0, cluster.tryReserveResources(1, 1.0, MemorySize.ofMebiBytes(512)));
		cluster.clearResourceReservation();
		otherJobManager.release();

		assertEquals(1, counter("/locked"));
		assertEquals(1, reserved("/locked").size());
	}

	@Test
	void fullCounterGivesNothing() throws Exception {
		ZookeeperResourceReservationProvider clusterA = provider(submitCluster("A"), 1, "/full");
		assertEquals(1, clusterA.tryReserveResources(1, 1.0, MemorySize.ofMebiBytes(512)));
		ZookeeperResourceReservationProvider clusterB = provider(submitCluster("B"), 1, "/full");

		assertEquals(0, clusterB.tryReserveResources(1, 1.0, MemorySize.ofMebiBytes(512)));
		// the limit counts clusters, so the holder of the only entry gets nothing more either
		assertEquals(0, clusterA.tryReserveResources(1, 1.0, MemorySize.ofMebiBytes(512)));
	}
}
