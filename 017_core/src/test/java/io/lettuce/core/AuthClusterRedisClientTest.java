/*
 * Connects AuthClusterRedisClient through one seed node of a three-node local cluster, with
 * options from AuthenticatedClientOptions.create(). It sets and reads two keys whose hash tags put
 * them on different slots, so the commands must be routed to the right nodes.
 */
package io.lettuce.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import io.lettuce.core.auth.AuthenticatedClientOptions;
import io.lettuce.core.cluster.SlotHash;
import io.lettuce.core.cluster.api.StatefulRedisClusterConnection;
import io.lettuce.core.cluster.api.sync.RedisAdvancedClusterCommands;
import org.junit.jupiter.api.Test;

/** J2: the cluster client over the three-node redis-server cluster that .ci/run starts on 127.0.0.1:17101-17103. */
class AuthClusterRedisClientTest {

    @Test
    void setsAndReadsKeysOnTwoSlots() {
        // Only the tag inside braces is hashed, so this checks the test's premise that the two
        // keys land on different slots.
        assertNotEquals(SlotHash.getSlot("017:{a}"), SlotHash.getSlot("017:{b}"));
        AuthClusterRedisClient client = new AuthClusterRedisClient(List.of(RedisURI.create("redis://127.0.0.1:17101")));
        client.setOptions(AuthenticatedClientOptions.create());
        try (StatefulRedisClusterConnection<String, String> connection = client.connect()) {
            RedisAdvancedClusterCommands<String, String> commands = connection.sync();
            commands.set("017:{a}", "first");
            commands.set("017:{b}", "second");
            assertEquals("first", commands.get("017:{a}"));
            assertEquals("second", commands.get("017:{b}"));
        } finally {
            // Called in finally so client resources are released even when connect or a command
            // fails.
            client.shutdown();
        }
    }

}
