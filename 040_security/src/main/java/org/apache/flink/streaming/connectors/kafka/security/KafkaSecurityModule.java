/*
 * Prepares Kafka client Properties for SSL and Kerberos (GSSAPI) authentication when the connector
 * auth switch is on. resolveSecurityConfig passes the truststore, keystore, krb5 conf and keytab
 * paths to ConnectorSecurityUtils.copyToLocal under a random parent directory name. It writes the
 * returned store paths back into props and registers a JAAS entry under the KafkaClient login
 * context, unless one for the principal already exists. The work runs under the shared
 * ConnectorSecurityUtils.AUTH_LOCK, and exceptions inside it are rethrown as RuntimeException.
 */
package org.apache.flink.streaming.connectors.kafka.security;

import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.table.connector.security.ConnectorSecurityUtils;
import org.apache.flink.util.StringUtils;
import org.apache.kafka.clients.CommonClientConfigs;
import org.apache.kafka.common.config.SaslConfigs;
import org.apache.kafka.common.config.SslConfigs;
import org.apache.kafka.common.security.auth.SecurityProtocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.krb5.Config;
import sun.security.krb5.KrbException;

/**
 * Enable the kafka with SASL authenticating.
 */
public class KafkaSecurityModule {

	private static final Logger LOG = LoggerFactory.getLogger(KafkaSecurityModule.class);

	public static final String KAFKA_GSSAPI = "GSSAPI";

	public static final String KAFKA_LOGIN_CONTEXT_NAME = "KafkaClient";

	public static final String KAFKA_KERBEROS_DOMAIN_NAME = "kerberos.domain.name";

	public static final String PRINCIPAL = "principal";

	public static void resolveSecurityConfig(Properties props) {
		// Only the string "true", in any case, enables the work; a missing property returns
		// without touching props.
		if (!"true".equalsIgnoreCase(props.getProperty(ConnectorSecurityUtils.CONNECTOR_AUTH_OPEN))) {
			LOG.info("Skip authenticating connector by self.");
			return;
		}
		LOG.info("Resolving kafka security config.");

		// A fresh UUID on each call, so every call's copies get their own parent directory name.
		String parentDir = UUID.randomUUID().toString();

		// Falls back to Kafka's default protocol when unset; this runs before the try, so a
		// parsing exception is not wrapped.
		SecurityProtocol protocol = SecurityProtocol.forName(
			props.getProperty(CommonClientConfigs.SECURITY_PROTOCOL_CONFIG, CommonClientConfigs.DEFAULT_SECURITY_PROTOCOL));

		try {
			// Holding the shared lock keeps the JAAS check and the krb5/JAAS setup from
			// interleaving with other callers of AUTH_LOCK.
			synchronized (ConnectorSecurityUtils.AUTH_LOCK) {

				if (protocol == SecurityProtocol.SASL_SSL || protocol == SecurityProtocol.SSL) {
					// SSL security config
					String trustStoreLocation = props.getProperty(SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG);
					// Blank or missing paths are left as they are.
					if (!StringUtils.isNullOrWhitespaceOnly(trustStoreLocation)) {
						trustStoreLocation = ConnectorSecurityUtils.copyToLocal(parentDir, trustStoreLocation);
						props.put(SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG, trustStoreLocation);
					}

					String keyStoreLocation = props.getProperty(SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG);
					if (!StringUtils.isNullOrWhitespaceOnly(keyStoreLocation)) {
						keyStoreLocation = ConnectorSecurityUtils.copyToLocal(parentDir, keyStoreLocation);
						props.put(SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG, keyStoreLocation);
					}
				}

				boolean isGSSAPI = KAFKA_GSSAPI.equalsIgnoreCase(
					props.getProperty(SaslConfigs.SASL_MECHANISM));
				// GSSAPI counts only with a SASL protocol; with SSL or PLAINTEXT the Kerberos
				// steps are skipped.
				if (isGSSAPI && (protocol == SecurityProtocol.SASL_PLAINTEXT || protocol == SecurityProtocol.SASL_SSL)) {
					String principal = props.getProperty(ConnectorSecurityUtils.CONNECTOR_KERBEROS_PRINCIPAL);

					// The early return still sets the domain name, so props match what the full
					// setup path produces.
					if (ifPrincipalExists(KAFKA_LOGIN_CONTEXT_NAME, principal)) {
						LOG.info("The jaasConfig of principal [{}] already exists.", principal);
						setKafkaKerberosDomainName(props);
						return;
					}

					String krb5Path = props.getProperty(ConnectorSecurityUtils.CONNECTOR_KERBEROS_KRB5);
					String keyTabPath = props.getProperty(ConnectorSecurityUtils.CONNECTOR_KERBEROS_KEYTAB);

					// Save the krb5 conf file and key tab
					krb5Path = ConnectorSecurityUtils.copyToLocal(parentDir, krb5Path);
					keyTabPath = ConnectorSecurityUtils.copyToLocal(parentDir, keyTabPath);
					// Set krb5 conf to Java security
					ConnectorSecurityUtils.setKRB5Path(krb5Path);
					setKafkaKerberosDomainName(props);
					// Set JAAS config
					ConnectorSecurityUtils.resolveJaasConfig(KAFKA_LOGIN_CONTEXT_NAME, krb5Path, keyTabPath, principal);
				}
			}
		} catch (Exception e) {
			// Also wraps checked exceptions such as KrbException from reading the realm.
			LOG.error("Exception while resolving security config.", e);
			throw new RuntimeException("Resolve security config error.", e);
		}
	}

	@VisibleForTesting
	public static boolean ifPrincipalExists(String loginContextName, String principal) {
		// Reads the JVM-wide JAAS Configuration; true if any entry under the login context has a
		// principal option equal to principal, ignoring case.
		Configuration config = Configuration.getConfiguration();
		AppConfigurationEntry configurationEntries[] = config.getAppConfigurationEntry(loginContextName);
		if (configurationEntries == null) {
			return false;
		}
		for (AppConfigurationEntry entry : configurationEntries) {
			if (principal.equalsIgnoreCase((String) entry.getOptions().get(PRINCIPAL))) {
				return true;
			}
		}
		return false;
	}

	private static void setKafkaKerberosDomainName(Properties props) throws KrbException {
		String defaultRealm = Config.getInstance().getDefaultRealm();
		// A default realm of EXAMPLE.COM gives hadoop.example.com; Locale.US keeps lowercasing
		// independent of the JVM's default locale.
		props.setProperty(KAFKA_KERBEROS_DOMAIN_NAME, String.format("hadoop.%s", defaultRealm.toLowerCase(Locale.US)));
	}
}
