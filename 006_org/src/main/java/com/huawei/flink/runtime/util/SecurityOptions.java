package com.huawei.flink.runtime.util;

import org.apache.flink.annotation.docs.Documentation;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;

public class SecurityOptions {
	// Options for zookeeper security configurations
	@Documentation.Section("security_auth_zk")
	public static final ConfigOption<String> ZOOKEEPER_ROOT_ACL =
			ConfigOptions.key("zookeeper.root.acl")
					.stringType()
					.defaultValue("creator");

	// URL that the REST endpoint's /cluster/logout answers with
	public static final ConfigOption<String> LOGOUT_URL =
			ConfigOptions.key("rest.logout.url")
					.stringType()
					.noDefaultValue();
}
