package org.apache.flink.api.common.io.ratelimiting;

import org.apache.flink.annotation.Internal;
import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.shaded.guava31.com.google.common.util.concurrent.InterruptableRateLimiter;

/**
 * An implementation of {@link FlinkConnectorRateLimiter}. This implements the
 * rate limitation by using guava's {@link InterruptableRateLimiter}.
 */
@Internal
public class InterruptableFlinkConnectorRateLimiter implements FlinkConnectorRateLimiter {

	private long localRatePerSecond;

	/**
	 * Transient, so it is rebuilt in open() after deserialization from localRatePerSecond.
	 */
	private transient InterruptableRateLimiter rateLimiter;


    public InterruptableFlinkConnectorRateLimiter(long localRatePerSecond) {
        this.localRatePerSecond = localRatePerSecond;
        // Also built here so that acquire() and wakeUp() work before open() is called.
        this.rateLimiter = InterruptableRateLimiter.create(localRatePerSecond);
    }

    @Override
    public void open(RuntimeContext runtimeContext) {
        this.rateLimiter = InterruptableRateLimiter.create(localRatePerSecond);
    }

    @Override
    public void setRate(long rate) {
        this.localRatePerSecond = rate;
        // The current limiter keeps its rate; the new rate is applied on the next open().
    }

    @Override
    public void acquire(int permits) {
        // An interruptible wait on the current limiter; wakeUp() acts on the same limiter.
        rateLimiter.acquireInterruptibly(permits);
    }

	@Override
	public long getRate(){
		return this.localRatePerSecond;
    }

	@Override
	public void close(){
		// Neither this limiter nor its guava rateLimiter hold any resources.
    }

	public void wakeUp(){
		rateLimiter.wakeUp();
    }

}
