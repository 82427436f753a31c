package io.lettuce.core.auth.kerberos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Kerberos principal name of the form {@code service/host@REALM}; the host and the realm may be left out
 * ({@code service@REALM}, {@code service/host}, {@code service}). The GSSAPI mechanism takes only the service and the
 * host; it finds the server's realm through krb5.conf (domain_realm, else default_realm).
 */
public class KerberosName {

    private static final Pattern NAME_PATTERN = Pattern.compile("([^/@]+)(?:/([^/@]+))?(?:@[^/@]+)?");

    private final String name;

    private final String serviceName;

    private final String hostName;

    public KerberosName(String name) {
        Matcher matcher = NAME_PATTERN.matcher(name);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Malformed Kerberos name: " + name);
        }
        this.name = name;
        this.serviceName = matcher.group(1);
        this.hostName = matcher.group(2);
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * @return the host part, or null if the name has none
     */
    public String getHostName() {
        return hostName;
    }

    @Override
    public String toString() {
        return name;
    }

}
