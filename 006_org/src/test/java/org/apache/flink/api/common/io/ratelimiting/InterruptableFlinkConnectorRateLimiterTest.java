package org.apache.flink.api.common.io.ratelimiting;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1: a connector thread's permits are throttled to the rate; wakeUp ends a current wait. */
class InterruptableFlinkConnectorRateLimiterTest {

	@Test
	void throttlesToTheRate() {
		InterruptableFlinkConnectorRateLimiter limiter = new InterruptableFlinkConnectorRateLimiter(10);
		limiter.open(null);
		limiter.acquire(10);
		long start = System.nanoTime();
		limiter.acquire(1);
		long waitedMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
		assertTrue(waitedMillis >= 900 && waitedMillis < 1500, "waited " + waitedMillis + " ms");
	}

	@Test
	void wakeUpEndsAWait() throws Exception {
		InterruptableFlinkConnectorRateLimiter limiter = new InterruptableFlinkConnectorRateLimiter(1);
		limiter.open(null);
		limiter.acquire(10);
		CompletableFuture<Void> waiting = CompletableFuture.runAsync(() -> limiter.acquire(1));
		Thread.sleep(200);
		limiter.wakeUp();
		// without the wake-up this acquire would wait 10 s
		waiting.get(5, TimeUnit.SECONDS);
	}
}
