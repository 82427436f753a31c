package org.apache.flink.shaded.zookeeper.org.apache.zookeeper.server.auth;

import org.apache.flink.shaded.zookeeper3.org.apache.zookeeper.server.auth.AuthenticationProvider;

/**
 * Extended ZK Auth provider. It offers an API to get the user name from authData.
 */
public interface ExtAuthenticationProvider extends AuthenticationProvider {

    /**
     * Return the user name that can be extracted from the authData used to validate the authentication.
     *
     * @param authData authData provided by clients.
     * @return the user name extracted from the authData.
     */
    String getUserName(String authData);
}
