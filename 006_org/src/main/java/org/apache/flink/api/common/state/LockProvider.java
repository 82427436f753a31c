package org.apache.flink.api.common.state;

import java.util.concurrent.locks.Lock;

import org.apache.flink.annotation.Internal;

/**
 * An interface accessing the lock in state.
 */
@Internal
public interface LockProvider {
	/**
	 * Returns the lock that guards access to the state.
	 */
	Lock getLock();
}
