/*
 * Checks how KerberosName splits a principal of the form service[/host]@realm. The service and
 * host come back separately, and a name without a host gives a null host. Five malformed names are
 * refused with IllegalArgumentException.
 */
package io.lettuce.core.auth.kerberos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class KerberosNameTest {

    @Test
    void parsesServiceAndHostAndRejectsMalformedNames() {
        KerberosName withHost = new KerberosName("redis/cache.example.com@EXAMPLE.COM");
        assertEquals("redis", withHost.getServiceName());
        assertEquals("cache.example.com", withHost.getHostName());

        KerberosName withoutHost = new KerberosName("redis@EXAMPLE.COM");
        assertEquals("redis", withoutHost.getServiceName());
        assertNull(withoutHost.getHostName());

        // Covers an empty name, an empty service, an empty host, two host parts and an empty
        // realm.
        for (String malformed : new String[] { "", "@EXAMPLE.COM", "redis/@EXAMPLE.COM", "redis/a/b@EXAMPLE.COM", "redis@" }) {
            // The name is passed as the message, so a failure shows which one was accepted.
            assertThrows(IllegalArgumentException.class, () -> new KerberosName(malformed), malformed);
        }
    }

}
