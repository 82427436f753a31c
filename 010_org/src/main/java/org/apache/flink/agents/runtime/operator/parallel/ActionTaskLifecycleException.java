package org.apache.flink.agents.runtime.operator.parallel;

import javax.annotation.Nullable;

/**
 * Wraps a suspend/resume failure of an action task. The failure is returned inside an
 * {@code UncapturableException}, and any supplier failure on the resume path is attached as a
 * suppressed exception.
 */
public final class ActionTaskLifecycleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private; callers obtain instances through the static factories.
     */
    ActionTaskLifecycleException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public static UncapturableException suspendFailed(final Throwable cause) {
        return new UncapturableException(
                new ActionTaskLifecycleException("Could not suspend action task", cause));
    }

    public static UncapturableException resumeFailed(
            final Throwable cause, @Nullable final Throwable supplierFailure) {
        // The wrapper lets UncapturableException.isUncapturable spot this failure, so it is not
        // counted as the action's own failure.
        final UncapturableException shell =
                new UncapturableException(
                        new ActionTaskLifecycleException("Could not resume action task", cause));
        // A supplier failure goes on the outer wrapper, not the cause; a null supplier failure
        // adds nothing.
        if (supplierFailure != null) {
            shell.addSuppressed(supplierFailure);
        }
        return shell;
    }
}
