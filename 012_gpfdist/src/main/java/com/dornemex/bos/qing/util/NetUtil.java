/*
 * Picks the local IPv4 address, scanning network interfaces in the order the platform lists them.
 */
package com.dornemex.bos.qing.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

public final class NetUtil {
    private NetUtil() {
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback; else the local host's
     * address, else 127.0.0.1.
     */
    public static String getLocalHostIp() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nic.isUp() || nic.isLoopback()) {
                    continue;
                }
                // An up, non-loopback interface that has only IPv6 addresses is passed over.
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
            // Reached when no interface qualifies, as on a host that has only loopback.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (SocketException | UnknownHostException e) {
            // Loopback is the last resort when the interfaces or the host name can't be read.
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
