package org.apache.flink.streaming.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RedeploymentOptions;
import org.junit.jupiter.api.Test;

/** J8: the rescaling demo runs, its records pass the slow map, and its job configuration carries strategy FULL. */
class RescalingExampleTest {

	@Test
	void runsUnderStrategyFull() throws Exception {
		TimedMiniClusterEnvironment.install(new Configuration(), 3000);
		try {
			RescalingExample.main(new String[0]);
		} finally {
			TimedMiniClusterEnvironment.uninstall();
		}
		assertEquals(RedeploymentOptions.ManagementStrategy.FULL,
			TimedMiniClusterEnvironment.graph.getJobConfiguration().get(RedeploymentOptions.MANAGEMENT_STRATEGY));
		assertTrue(TimedMiniClusterEnvironment.recordsIn("Sink") > 100, "records through the slow map to the sink");
	}
}
