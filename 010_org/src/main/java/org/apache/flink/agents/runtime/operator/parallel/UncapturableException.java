package org.apache.flink.agents.runtime.operator.parallel;

import org.apache.flink.util.ExceptionUtils;

/**
 * Wraps a framework-fault throwable that must not be captured as an action's own failure.
 */
public final class UncapturableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so instances come from this package, such as the
     * ActionTaskLifecycleException factories.
     */
    UncapturableException(final Throwable frameworkFault) {
        super(frameworkFault);
    }

    /**
     * Returns {@code true} when an uncapturable framework fault appears anywhere in the given
     * fault's cause chain.
     *
     * @param fault the action's reported fault
     * @return {@code true} if the fault is, or is caused by, an {@code UncapturableException}
     */
    public static boolean isUncapturable(final Throwable fault) {
        // findThrowable walks the whole cause chain, so a framework fault still counts when other
        // exceptions wrap it.
        return ExceptionUtils.findThrowable(fault, UncapturableException.class).isPresent();
    }
}
