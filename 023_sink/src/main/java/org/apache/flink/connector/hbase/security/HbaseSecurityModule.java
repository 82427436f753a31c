package org.apache.flink.connector.hbase.security;

import java.security.PrivilegedExceptionAction;

import org.apache.flink.util.function.ThrowingRunnable;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;

/**
 * Creates HBase connections as the configured user. With {@code hbase.security.authentication}
 * set to {@code kerberos}, it logs in with the principal and keytab of the configuration (and its
 * krb5.conf, if set) and runs the connection callback as that user; otherwise it runs the callback
 * as it is.
 */
public final class HbaseSecurityModule {
    private static final String KERBEROS_PRINCIPAL = "connector.kerberos.principal";
    private static final String KERBEROS_KEYTAB = "connector.kerberos.keytab";
    private static final String KERBEROS_KRB5 = "connector.kerberos.krb5";

    private HbaseSecurityModule() {}

    /** Runs {@code createConnection}; any failure comes back as an unchecked exception. */
    public static void createConnection(
            Configuration conf, ThrowingRunnable<? extends Exception> createConnection) {
        try {
            if (!"kerberos".equalsIgnoreCase(conf.get("hbase.security.authentication"))) {
                createConnection.run();
                return;
            }
            if (conf.get(KERBEROS_KRB5) != null) {
                System.setProperty("java.security.krb5.conf", conf.get(KERBEROS_KRB5));
            }
            Configuration ugiConf = new Configuration(conf);
            ugiConf.set("hadoop.security.authentication", "kerberos");
            UserGroupInformation.setConfiguration(ugiConf);
            UserGroupInformation.loginUserFromKeytabAndReturnUGI(
                            conf.get(KERBEROS_PRINCIPAL), conf.get(KERBEROS_KEYTAB))
                    .doAs(
                            (PrivilegedExceptionAction<Void>)
                                    () -> {
                                        createConnection.run();
                                        return null;
                                    });
        } catch (Exception e) {
            throw new IllegalStateException("Can't create the HBase connection", e);
        }
    }
}
