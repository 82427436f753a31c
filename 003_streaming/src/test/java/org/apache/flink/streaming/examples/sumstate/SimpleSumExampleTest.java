/*
 * Runs SimpleSumExample for four seconds on TimedMiniClusterEnvironment with parallelism 1, taking
 * checkpoints every 500 ms into a temporary directory, and captures stdout meanwhile. It expects
 * the printed numbers to count up 1, 2, 3 and so on, and a checkpoint _metadata file to be left in
 * the directory.
 */
package org.apache.flink.streaming.examples.sumstate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.examples.TimedMiniClusterEnvironment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleSumExampleTest {

	@Test
	void printsIncreasingSumsAndCompletesACheckpoint(@TempDir Path checkpoints) throws Exception {
		Configuration conf = new Configuration();
		conf.setString("parallelism.default", "1");
		conf.setString("state.checkpoints.dir", checkpoints.toUri().toString());
		// The checkpoint is retained after cancellation, because the timed run always ends by
		// cancelling the job.
		conf.setString("execution.checkpointing.externalized-checkpoint-retention", "RETAIN_ON_CANCELLATION");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		TimedMiniClusterEnvironment.install(conf, 4000);
		System.setOut(new PrintStream(out, true));
		try {
			SimpleSumExample.main(new String[] {"--checkpointInterval", "500"});
		} finally {
			// Restored in finally so that a failing main leaves neither stdout redirected nor the
			// environment installed.
			System.setOut(stdout);
			TimedMiniClusterEnvironment.uninstall();
		}

		List<Integer> sums = Stream.of(out.toString().split("\\R"))
			.filter(line -> line.matches("\\d+")).map(Integer::valueOf).collect(Collectors.toList());
		assertTrue(sums.size() > 10, "sums printed: " + sums);
		for (int i = 0; i < sums.size(); i++) {
			// The i-th sum must be i + 1, so each record adds exactly one and none is lost or
			// repeated.
			assertTrue(sums.get(i) == i + 1, "running sum of 1s: " + sums);
		}
		try (Stream<Path> files = Files.walk(checkpoints)) {
			assertTrue(files.anyMatch(p -> p.getFileName().toString().equals("_metadata")), "a completed checkpoint");
		}
	}
}
