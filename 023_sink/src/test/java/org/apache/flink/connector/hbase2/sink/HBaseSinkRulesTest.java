/*
 * Checks, without an HBase cluster, three rules the sink jobs rely on. The state serializer
 * refuses an Append. The table sink's changelog mode depends on whether retries are set.
 * HbaseSecurityModule runs the connection action as the keytab user. The Kerberos test starts an
 * in-process Kerby KDC on a free TCP port in a temp directory, exports a keytab for one principal
 * and points a Hadoop Configuration at it. It then resets the JVM-wide login state in a finally
 * block.
 */
package org.apache.flink.connector.hbase2.sink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.connector.base.sink.writer.BufferedRequestState;
import org.apache.flink.connector.base.sink.writer.RequestEntryWrapper;
import org.apache.flink.connector.base.sink.writer.RetryableRequest;
import org.apache.flink.connector.hbase.security.HbaseSecurityModule;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.types.RowKind;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.Append;
import org.apache.hadoop.hbase.client.Mutation;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the sink jobs rest on: the state serializer, the table sink's retries, the Kerberos login. */
class HBaseSinkRulesTest {
    private static final byte[] CF = Bytes.toBytes("cf");

    /**
     * Builds writer state the way the buffer holds it: each mutation wrapped in a RetryableRequest
     * with its list position as the second argument, and sized by its heap size.
     */
    private static BufferedRequestState<RetryableRequest<Mutation>> state(Mutation... mutations) {
        List<RequestEntryWrapper<RetryableRequest<Mutation>>> entries = new ArrayList<>();
        for (int i = 0; i < mutations.length; i++) {
            entries.add(new RequestEntryWrapper<>(new RetryableRequest<>(mutations[i], i), mutations[i].heapSize()));
        }
        return new BufferedRequestState<>(entries);
    }

    @Test
    void otherMutationTypesAreRefused() {
        Append append = new Append(Bytes.toBytes("k")).addColumn(CF, Bytes.toBytes("q"), Bytes.toBytes("v"));
        // Serializing the state fails with IllegalArgumentException as soon as it meets the
        // Append.
        assertThrows(IllegalArgumentException.class, () -> new HBaseSinkStateSerializer().serialize(state(append)));
    }

    @Test
    void retriesAreRefusedForAChangelogInput() {
        // With one retry set, an upsert input is rejected at validation, while an insert-only
        // input is accepted and returned unchanged.
        assertThrows(ValidationException.class,
                () -> HBaseAsyncSinkTest.tableSink("t", false, 1).getChangelogMode(ChangelogMode.upsert()));
        assertEquals(ChangelogMode.insertOnly(),
                HBaseAsyncSinkTest.tableSink("t", false, 1).getChangelogMode(ChangelogMode.insertOnly()));
        // Without retries any changelog is taken; UPDATE_BEFORE is never requested.
        assertEquals(ChangelogMode.newBuilder().addContainedKind(RowKind.INSERT).addContainedKind(RowKind.UPDATE_AFTER)
                        .addContainedKind(RowKind.DELETE).build(),
                HBaseAsyncSinkTest.tableSink("t", false, null).getChangelogMode(ChangelogMode.all()));
    }

    @Test
    void withKerberosTheConnectionIsCreatedAsTheKeytabUser(@TempDir Path dir) throws Exception {
        // The KDC keeps its files in the JUnit temp directory, which is removed after the test.
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir.toFile());
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm("EXAMPLE.COM");
        kdc.setAllowUdp(false);
        // Port 0 lets the OS pick a free port. The socket is closed before the KDC binds, so only
        // the number is reused.
        try (ServerSocket free = new ServerSocket(0)) {
            kdc.setKdcTcpPort(free.getLocalPort());
        }
        kdc.init();
        // Creates the client principal and writes its keys to the keytab that the configuration
        // below names.
        kdc.createAndExportPrincipals(dir.resolve("client.keytab").toFile(), "hbase-client@EXAMPLE.COM");
        kdc.start();
        Configuration conf = new Configuration();
        conf.set("hbase.security.authentication", "kerberos");
        conf.set("hadoop.security.auth_to_local", "RULE:[1:$1]\nDEFAULT");
        conf.set("connector.kerberos.principal", "hbase-client@EXAMPLE.COM");
        conf.set("connector.kerberos.keytab", dir.resolve("client.keytab").toString());
        conf.set("connector.kerberos.krb5", dir.resolve("krb5.conf").toString());
        // A one-element array lets the lambda hand its result out of the action.
        String[] user = new String[1];
        try {
            // The action reads the user it runs as, recording the name and authentication method
            // that the login produced.
            HbaseSecurityModule.createConnection(conf, () -> {
                UserGroupInformation current = UserGroupInformation.getCurrentUser();
                user[0] = current.getUserName() + " " + current.getAuthenticationMethod();
            });
        } finally {
            // Stopping the KDC, resetting UserGroupInformation and clearing the krb5 property
            // remove the JVM-wide Kerberos state, so later tests do not run as this user.
            kdc.stop();
            UserGroupInformation.reset();
            System.clearProperty("java.security.krb5.conf");
        }
        assertEquals("hbase-client@EXAMPLE.COM KERBEROS", user[0]);
    }
}
