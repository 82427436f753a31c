/*
 * Declares the configuration keys for runtime rescaling. They cover where migrated state goes (a
 * storage implementation name and a directory, neither with a default), a write buffer size for
 * file-system streams (4 * 1024, that is 4096, by default), an on/off switch that is false unless
 * set, a timeout of ten minutes by default, and how pending checkpoints are treated before a
 * rescale starts. Every member is a static constant built through the ConfigOptions builder. The
 * class keeps no state, so values are read by passing these options to a configuration object.
 */
package org.apache.flink.configuration;

import java.time.Duration;

import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.annotation.docs.Documentation;
import org.apache.flink.configuration.description.Description;
import org.apache.flink.configuration.description.TextElement;

/**
 * Holds only public static option constants; nothing in this class reads them.
 */
public class RuntimeRescaleConfigurationOptions {
	/** The runtime rescale storage implementation. */
	@Documentation.Section(Documentation.Sections.COMMON_STATE_BACKENDS)
	public static final ConfigOption<String> RUNTIME_RESCALE_STORAGE =
			ConfigOptions.key("state.runtime-rescale-storage")
					.stringType()
					.noDefaultValue()
					.withDescription(
							Description.builder()
									.text(
											"The runtime rescale storage implementation to be used to migrating state.")
									.linebreak()
									.text(
											"The implementation can be specified either via their shortcut "
													+ " name, or via the class name of a %s. If a factory is specified it is instantiated via its "
													+ "zero argument constructor and its %s "
													+ " method is called.",
											TextElement.code("RuntimeRescaleStorageFactory"),
											TextElement.code(
													"RuntimeRescaleStorageFactory#createFromConfig(ReadableConfig, ClassLoader)"))
									.linebreak()
									.text(
											"Recognized shortcut names are 'filesystem' and 'jobmanager'.")
									.build());

	/** The default directory for the runtime rescaling data files. */
	@Documentation.Section(Documentation.Sections.COMMON_STATE_BACKENDS)
	public static final ConfigOption<String> RUNTIME_RESCALE_DIRECTORY =
			ConfigOptions.key("state.runtime-rescale.dir")
					.stringType()
					.noDefaultValue()
					.withDescription(
							"The default directory used for storing the runtime rescaling data files"
									+ " in a Flink supported filesystem. The storage path must be accessible from all"
									+ " participating processes/nodes(i.e. all TaskManagers and JobManagers).");

	/** The write buffer size of the runtime rescale file system streams. */
	@Documentation.Section(Documentation.Sections.COMMON_STATE_BACKENDS)
	public static final ConfigOption<Integer> FS_WRITE_BUFFER_SIZE =
			ConfigOptions.key("state.rescale-storage.fs.write-buffer-size")
					.intType()
					.defaultValue(4 * 1024)
					.withDescription(
							"The default size of the write buffer for the runtime"
									+ " rescale streams that write to file systems.");

	/** Enables runtime rescaling. */
	public static final ConfigOption<Boolean> ENABLE_RUNTIME_RESCALING =
			ConfigOptions.key("execution.runtime-rescale.enabled")
					.booleanType()
					.defaultValue(false)
					.withDescription(Description.builder().text("Enables runtime rescaling.").build());

	/**
	 * Parsed as a Duration, so a set value needs a time unit such as 30 s; when unset it resolves
	 * to ten minutes.
	 */
	public static final ConfigOption<Duration> RUNTIME_RESCALING_TIMEOUT =
			ConfigOptions.key("execution.runtime-rescale.timeout")
					.durationType()
					.defaultValue(Duration.ofMinutes(10))
					.withDescription(
							"Timeout used for all RuntimeRescale process which is executed on RuntimeRescaleCoordinator."
									+ " The timeout value requires a time-unit specifier (ms/s/min/h/d).");

	/**
	 * Set by one of the enum's constant names below; when unset it resolves to WAIT_ALL_PENDING.
	 */
	public static final ConfigOption<RuntimeRescaleCheckpointBehavior>
			RUNTIME_RESCALING_CHECKPOINT_WAIT_BEHAVIOR =
					ConfigOptions.key("execution.runtime-rescale.checkpoint.wait.behavior")
							.enumType(RuntimeRescaleCheckpointBehavior.class)
							.defaultValue(RuntimeRescaleCheckpointBehavior.WAIT_ALL_PENDING)
							.withDescription(
									"Runtime rescale checkpoint behavior - flag indicating the necessity to wait "
											+ "for a checkpoint before starting");

	/**
	 * The allowed values for the wait-behavior option above; a configured string must match one of
	 * these constant names.
	 */
	@PublicEvolving
	public enum RuntimeRescaleCheckpointBehavior {
		NO_WAIT,
		WAIT_FIRST_PENDING,
		WAIT_ALL_PENDING
	}
}
