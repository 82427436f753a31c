/*
 * Prepares Kerberos login for table connectors. copyToLocal puts a keytab or krb5 file on local
 * disk, copying non-local sources under an auth-file directory below the context class loader's
 * root resource path. setKRB5Path points the JVM at a krb5 file and reloads the JDK Kerberos
 * settings. genSecurityConfiguration builds a Flink SecurityConfiguration, which resolveJaasConfig
 * uses either to overwrite one login-context entry in the installed JAAS configuration or to
 * install and register a new JaasModule.
 */
package org.apache.flink.table.connector.security;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.configuration.SecurityOptions;
import org.apache.flink.core.fs.Path;
import org.apache.flink.runtime.security.DynamicConfiguration;
import org.apache.flink.runtime.security.KerberosUtils;
import org.apache.flink.runtime.security.SecurityConfiguration;
import org.apache.flink.runtime.security.SecurityUtils;
import org.apache.flink.runtime.security.modules.JaasModule;
import org.apache.flink.runtime.security.modules.SecurityModule;
import org.apache.flink.util.FileUtils;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.krb5.Config;
import sun.security.krb5.KrbException;

/**
 * The utils for connector security authentication.
 */
public class ConnectorSecurityUtils {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectorSecurityUtils.class);

    public static final String BASE_DIR = "auth-file";
    public static final String JAVA_SECURITY_KRB5_CONF = "java.security.krb5.conf";
    public static final String CONNECTOR_AUTH_OPEN = "connector.auth.open";
    public static final String CONNECTOR_KERBEROS_PRINCIPAL = "connector.kerberos.principal";
    public static final String CONNECTOR_KERBEROS_KEYTAB = "connector.kerberos.keytab";
    public static final String CONNECTOR_KERBEROS_KRB5 = "connector.kerberos.krb5";
    public static final Object AUTH_LOCK = new Object();

    public static String copyToLocal(String parentDir, String srcPath) throws Exception {
        Preconditions.checkNotNull(parentDir, "Parent directory must not be null.");
        Preconditions.checkNotNull(srcPath, "Source path must not be null");
        Path src = new Path(srcPath);
        if (isLocalFile(srcPath)) {
            LOG.info("Source file [{}] is local file and don't need to download.", src.getName());
            return new File(srcPath).getCanonicalPath();
        }
        Path dest = new Path(genDestPath(parentDir, src.getName()));
        LOG.info("Starting download auth file parentDir={}, srcFile={}.", parentDir, src.getName());
        try {
            FileUtils.copy(src, dest, false);
        } catch (IOException e) {
            String errMessage = String.format("Download auth file [%s] error.", src.getName());
            LOG.error(errMessage, e);
            throw new RuntimeException(errMessage, e);
        }
        LOG.info("Finish download auth file parentDir={}, destFile={}.", parentDir, dest.getName());
        return dest.getPath();
    }

    @VisibleForTesting
    public static String genDestPath(String parentDir, String fileName) {
        return String.join(
                File.separator, Thread.currentThread().getContextClassLoader().getResource("").getPath(), BASE_DIR,
                parentDir, fileName);
    }

    private static boolean isLocalFile(String path) throws URISyntaxException, IOException {
        return "file".equalsIgnoreCase(resolveURI(path).getScheme());
    }

    /**
     * A string without a scheme, such as "conf/krb5.conf", is resolved against the working
     * directory into a canonical file: URI, so relative local paths count as local. Strings that
     * are not valid URI syntax throw URISyntaxException to the caller.
     */
    private static URI resolveURI(String path) throws URISyntaxException, IOException {
        URI uri = new URI(path);
        if (uri.getScheme() != null) {
            return uri;
        }
        return new File(path).getCanonicalFile().toURI();
    }

    public static void setKRB5Path(String krb5Path) throws IOException, KrbException {
        Preconditions.checkNotNull(krb5Path, "Krb5 path must not be null");
        File krb5File = new File(krb5Path);
        // The existence check, the property write and the refresh run under the shared AUTH_LOCK,
        // so concurrent callers can't interleave one caller's property with another's refresh.
        synchronized (AUTH_LOCK) {
            if (!krb5File.exists() || !krb5File.isFile()) {
                throw new IOException(
                        String.format("The krb5 path [%s] doesn't exist or it's a directory.", krb5Path));
            }
            // If the krb5 file exists, it is set as the system's krb5 file.
            System.setProperty(JAVA_SECURITY_KRB5_CONF, krb5File.getCanonicalPath());
            // Reloads the JDK Kerberos configuration. Without this, settings that were already
            // loaded stay cached and the new system property has no effect.
            Config.refresh();
        }
    }

    /**
     * Only the krb5, keytab and principal arguments are null-checked. The Flink Configuration is
     * new and holds just these five Kerberos options, so the result reflects no other settings.
     */
    public static SecurityConfiguration genSecurityConfiguration(
            String loginContextName, String krb5Path, String keytabPath, String principal, boolean useTicketCache) {
        Preconditions.checkNotNull(krb5Path, "Krb5 path must not be null");
        Preconditions.checkNotNull(keytabPath, "Keytab path must not be null");
        Preconditions.checkNotNull(principal, "Principal must not be null");
        org.apache.flink.configuration.Configuration config =
                new org.apache.flink.configuration.Configuration();
        config.set(SecurityOptions.KERBEROS_LOGIN_CONTEXTS, loginContextName);
        config.set(SecurityOptions.KERBEROS_LOGIN_PRINCIPAL, principal);
        config.set(SecurityOptions.KERBEROS_KRB5_PATH, krb5Path);
        config.set(SecurityOptions.KERBEROS_LOGIN_KEYTAB, keytabPath);
        config.set(SecurityOptions.KERBEROS_LOGIN_USETICKETCACHE, useTicketCache);
        return new SecurityConfiguration(config);
    }

    /**
     * If a JaasModule is already installed, the keytab entry for the given login context is
     * overwritten in the current dynamic JAAS configuration. Otherwise a new JaasModule is
     * created, installed and registered.
     */
    public static void resolveJaasConfig(
            String loginContextName, String krb5Path, String keytabPath, String principal)
            throws SecurityModule.SecurityInstallException {
        // Ticket cache is off, so the login relies on the keytab and principal.
        SecurityConfiguration securityConfig =
                genSecurityConfiguration(loginContextName, krb5Path, keytabPath, principal, false);
        List<SecurityModule> modules = SecurityUtils.getInstalledModules();
        Optional<SecurityModule> moduleOpt =
                modules.stream().filter(x -> x instanceof JaasModule).findFirst();
        if (moduleOpt.isPresent()) {
            LOG.info("Reuse JaasModule for authentication.");
            // The cast holds only when the JVM-wide JAAS configuration is the DynamicConfiguration
            // that an installed JaasModule set up. Otherwise it throws ClassCastException.
            DynamicConfiguration dynamicConfig =
                    (DynamicConfiguration) javax.security.auth.login.Configuration.getConfiguration();
            AppConfigurationEntry entry = KerberosUtils
                    .keytabEntry(securityConfig.getKeytab(), securityConfig.getPrincipal());
            // The entry is keyed by login context name, so a later call with the same name
            // replaces an earlier keytab and principal.
            dynamicConfig.overwriteAppConfigurationEntry(loginContextName, entry);
        } else {
            LOG.info("Create new JaasModule for authentication.");
            SecurityModule module = new JaasModule(securityConfig);
            module.install();
            // Registering the module lets later calls find it through getInstalledModules and take
            // the reuse branch instead of installing another module.
            SecurityUtils.addInstalledModule(module);
        }
    }
}
