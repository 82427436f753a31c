/*
 * Checks what HBaseOptions.filter keeps from a Flink configuration. Keys outside the backend
 * prefix are dropped, and backend options come back with their defaults filled in. Keys under the
 * properties sub-prefix pass through under their full name, and a few outside keys are copied only
 * when set.
 */
package org.apache.flink.runtime.state.hbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.apache.flink.configuration.Configuration;
import org.junit.jupiter.api.Test;

/** J1: the backend's settings filtered out of a Flink configuration. */
class HBaseOptionsTest {

	@Test
	void keepsOnlyBackendOptionsWithDefaultsAndProperties() {
		Configuration flink = new Configuration();
		// Not a backend key, so it must be absent from the expected map.
		flink.setString("parallelism.default", "4");
		flink.setString("state.backend.hbase.table-prefix", "jobs");
		flink.setString("state.backend.hbase.properties.hbase.rpc.timeout", "3000");

		Map<String, String> expected = new TreeMap<>();
		expected.put("state.backend.hbase.zookeeper.znode.parent", "/hbase");
		expected.put("state.backend.hbase.null-string-literal", "null");
		expected.put("state.backend.hbase.table-prefix", "jobs");
		expected.put("state.backend.hbase.namespace", "default");
		expected.put("state.backend.hbase.put-buffer-capacity", "100");
		expected.put("state.backend.hbase.put-buffer-max-capacity", "1000");
		expected.put("state.backend.hbase.bloom-filter-type", "BLOOM_FILTER");
		expected.put("state.backend.hbase.bloom-filter-error-probability", "0.001");
		expected.put("state.backend.hbase.bloom-filter-expected-keys", "50000000");
		expected.put("state.backend.hbase.clean-state-checkpoint-capacity", "10");
		// A pass-through property keeps its full prefixed name, not the part after the properties
		// prefix.
		expected.put("state.backend.hbase.properties.hbase.rpc.timeout", "3000");
		assertEquals(expected, new TreeMap<>(HBaseOptions.filter(flink).toMap()));
	}

	@Test
	void copiesQuorumAndSecurityKeysOnlyWhenSet() {
		Configuration flink = new Configuration();
		// The quorum has no default: it is missing from the first expected map and appears only
		// when set.
		flink.setString("state.backend.hbase.zookeeper.quorum", "zk1:2181");
		// These two keys lie outside the backend prefix, yet unlike parallelism.default they are
		// copied.
		flink.setString("hbase.security.authentication", "kerberos");
		flink.setString("connector.kerberos.principal", "flink@EXAMPLE.COM");

		Map<String, String> result = HBaseOptions.filter(flink).toMap();
		assertEquals("zk1:2181", result.get("state.backend.hbase.zookeeper.quorum"));
		assertEquals("kerberos", result.get("hbase.security.authentication"));
		assertEquals("flink@EXAMPLE.COM", result.get("connector.kerberos.principal"));
		// The ten defaulted backend options of the first case, table-prefix among them, plus the
		// quorum and the two security keys give 13, so no other key may slip in.
		assertEquals(13, result.size());
	}
}
