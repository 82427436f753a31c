/*
 * Result object telling whether runtime rescaling is supported. A null reason means it is
 * supported; otherwise the reason can be mapped to a RuntimeRescaleFailureReason for reporting.
 */
package org.apache.flink.runtime.rescale;

import javax.annotation.Nullable;

import org.apache.flink.util.Preconditions;

public class RuntimeRescaleSupporting {
	@Nullable
	private final UnsupportingReason unsupportingReason;

	private RuntimeRescaleSupporting(
			@Nullable UnsupportingReason unsupportingReason) {
		this.unsupportingReason = unsupportingReason;
	}

	public boolean supported() {
		return null == unsupportingReason;
	}

	/**
	 * Valid only when supported() is false; on a supported instance the null check throws.
	 */
	public UnsupportingReason reason() {
		Preconditions.checkNotNull(unsupportingReason);
		return unsupportingReason;
	}

	public static RuntimeRescaleSupporting supports() {
		return new RuntimeRescaleSupporting(null);
	}

	public static RuntimeRescaleSupporting unsupports(UnsupportingReason reason) {
		return new RuntimeRescaleSupporting(reason);
	}

	public enum UnsupportingReason {
		STATE_BACKEND_NOT_SUPPORT_RUNTIME_RESCALE {
			@Override
			public RuntimeRescaleFailureReason toFailureReason() {
				return RuntimeRescaleFailureReason.STATE_BACKEND_NOT_SUPPORT_RUNTIME_RESCALE;
			}
		};

		/**
		 * Each reason maps to the failure reason of the same name, so it can be reported through
		 * the failure path.
		 */
		public abstract RuntimeRescaleFailureReason toFailureReason();
	}
}
