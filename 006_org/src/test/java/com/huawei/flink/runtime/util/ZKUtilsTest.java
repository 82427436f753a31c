/*
 * Starts one in-process ZooKeeper server and one Curator client for the whole class, then calls
 * ZKUtils.setRootACL with different root ACL settings and checks whether the root node exists
 * afterwards. The server and client are created once before all tests and closed after them. The
 * two tests use different root paths, so neither depends on what the other created.
 */
package com.huawei.flink.runtime.util;

import org.apache.curator.test.TestingServer;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.HighAvailabilityOptions;
import org.apache.flink.runtime.util.ZooKeeperUtils;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.CuratorFramework;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** J5: with zookeeper.root.acl=OPEN the root node and its parents are created; the default "creator" leaves it. */
class ZKUtilsTest {

	private static TestingServer zooKeeper;
	private static CuratorFramework curator;

	@BeforeAll
	static void startZooKeeper() throws Exception {
		// -1 lets the server choose a free port and true starts it at once; getConnectString()
		// reports where it listens.
		zooKeeper = new TestingServer(-1, true);
		Configuration config = new Configuration();
		config.set(HighAvailabilityOptions.HA_ZOOKEEPER_QUORUM, zooKeeper.getConnectString());
		// The error handler does nothing, so connection errors in the client are not reported.
		curator = ZooKeeperUtils.startCuratorFramework(config, error -> { }).asCuratorFramework();
	}

	@AfterAll
	static void stopZooKeeper() throws Exception {
		// The client is closed before the server so that it does not keep retrying a server that
		// has gone.
		curator.close();
		zooKeeper.close();
	}

	@Test
	void openAclCreatesTheRoot() throws Exception {
		Configuration config = new Configuration();
		config.set(SecurityOptions.ZOOKEEPER_ROOT_ACL, "OPEN");
		// The path is given without a leading slash, and the node is checked at /flink/x, so both
		// /flink and /flink/x must exist after the call.
		ZKUtils.setRootACL(config, curator, "flink/x");
		assertNotNull(curator.getZookeeperClient().getZooKeeper().exists("/flink/x", false));
	}

	@Test
	void creatorAclLeavesTheRootAbsent() throws Exception {
		// No ACL option is set, so the default applies, and it leaves the root node uncreated.
		ZKUtils.setRootACL(new Configuration(), curator, "/creator-root");
		assertNull(curator.getZookeeperClient().getZooKeeper().exists("/creator-root", false));
	}
}
