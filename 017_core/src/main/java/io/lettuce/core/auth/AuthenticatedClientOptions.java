/*
 * Extends cluster client options with authentication settings: an enable switch, a login context
 * name, a Kerberos service name and a native JGSS flag. Instances are immutable and come from the
 * nested Builder, whose inherited setters forward to the cluster builder and hand back the same
 * builder. The clients check isAuthenticationEnabled to decide whether to wrap their handshake,
 * and AuthenticationClient.create receives the whole options object.
 */
package io.lettuce.core.auth;

import io.lettuce.core.ClientOptions;
import io.lettuce.core.SocketOptions;
import io.lettuce.core.SslOptions;
import io.lettuce.core.TimeoutOptions;
import io.lettuce.core.auth.kerberos.KerberosName;
import io.lettuce.core.cluster.ClusterClientOptions;
import io.lettuce.core.cluster.ClusterTopologyRefreshOptions;
import io.lettuce.core.protocol.DecodeBufferPolicy;
import io.lettuce.core.protocol.ProtocolVersion;

import java.nio.charset.Charset;

/**
 * Configuration options for an authenticated client.
 *
 */
public class AuthenticatedClientOptions extends ClusterClientOptions {

    /**
     * Set once at construction. The names stay null and the enable flag stays false unless the
     * matching builder setter was called.
     */
    private final String loginContextName;

    private final KerberosName serviceKerberosName;

    private final boolean useNativeJgss;

    /**
     * The clients wrap their handshake only when this is true.
     */
    private final boolean isAuthenticationEnabled;

    /**
     * Copies the authentication fields from another instance after the inherited settings. The
     * KerberosName reference is shared, not duplicated.
     */
    protected AuthenticatedClientOptions(AuthenticatedClientOptions original) {
        super(original);
        this.serviceKerberosName = original.serviceKerberosName;
        this.useNativeJgss = original.useNativeJgss;
        this.loginContextName = original.loginContextName;
        this.isAuthenticationEnabled = original.isAuthenticationEnabled;
    }

    /**
     * super(builder) fills the cluster settings, then the builder's current authentication values
     * are read. Later builder calls do not change an instance already built.
     */
    protected AuthenticatedClientOptions(Builder builder) {
        super(builder);
        this.serviceKerberosName = builder.serviceKerberosName;
        this.useNativeJgss = builder.useNativeJgss;
        this.loginContextName = builder.loginContextName;
        this.isAuthenticationEnabled = builder.isAuthenticationEnabled;
    }

    /**
     * Returns a new {@link AuthenticatedClientOptions.Builder} to construct {@link AuthenticatedClientOptions}.
     *
     * @return a new {@link AuthenticatedClientOptions.Builder} to construct {@link AuthenticatedClientOptions}.
     */
    public static AuthenticatedClientOptions.Builder builder() {
        return new AuthenticatedClientOptions.Builder();
    }

    /**
     * Create a new instance of {@link AuthenticatedClientOptions} with default settings.
     *
     * @return A new instance of {@link AuthenticatedClientOptions} with default settings.
     */
    public static AuthenticatedClientOptions create() {
        // Gives authentication disabled, no login context or service name, and native JGSS taken
        // from the system property.
        return builder().build();
    }

    public KerberosName getServiceKerberosName() {
        return serviceKerberosName;
    }

    public boolean useNativeJgss() {
        return useNativeJgss;
    }

    public boolean isAuthenticationEnabled() {
        return isAuthenticationEnabled;
    }

    public String getLoginContextName() {
        return loginContextName;
    }

    /**
     * Builder for {@link AuthenticatedClientOptions}.
     * <p>
     * This class follows the fluent interface style, so you can chain multiple setters together to produce a fully
     * configured {@link AuthenticatedClientOptions} instance.
     */
    public static class Builder extends ClusterClientOptions.Builder {

        private String loginContextName;

        private KerberosName serviceKerberosName;

        /**
         * Read when each builder is created. parseBoolean gives false when the property is absent
         * or is anything other than "true", ignoring case.
         */
        private boolean useNativeJgss = Boolean.parseBoolean(System.getProperty("sun.security.jgss.native"));

        private boolean isAuthenticationEnabled;

        /**
         * Private, so builder() is the only way to get one.
         */
        private Builder() {
        }

        public Builder loginContextName(String loginContextName) {
            this.loginContextName = loginContextName;
            return this;
        }

        public Builder serviceKerberosName(String serviceKerberosName) {
            // The string is wrapped immediately, so any exception from the KerberosName
            // constructor is thrown here rather than at build time.
            this.serviceKerberosName = new KerberosName(serviceKerberosName);
            return this;
        }

        /**
         * There is no way to switch this back off; only the system property default can leave it
         * false.
         */
        public Builder useNativeJgss() {
            this.useNativeJgss = true;
            return this;
        }

        /**
         * One-way: once called, every instance this builder builds has authentication enabled.
         */
        public Builder enableAuthentication() {
            this.isAuthenticationEnabled = true;
            return this;
        }

        /**
         * This and the next four overrides return ClusterClientOptions.Builder. After them, the
         * static type hides the authentication setters even though the object is still this
         * builder, and build() is typed as ClusterClientOptions. Call them last or cast back.
         */
        @Override
        public ClusterClientOptions.Builder autoReconnect(boolean autoReconnect) {
            super.autoReconnect(autoReconnect);
            return this;
        }

        @Override
        @Deprecated
        public ClusterClientOptions.Builder bufferUsageRatio(int bufferUsageRatio) {
            super.bufferUsageRatio(bufferUsageRatio);
            return this;
        }

        @Override
        public ClusterClientOptions.Builder cancelCommandsOnReconnectFailure(boolean cancelCommandsOnReconnectFailure) {
            super.cancelCommandsOnReconnectFailure(cancelCommandsOnReconnectFailure);
            return this;
        }

        @Override
        public ClusterClientOptions.Builder decodeBufferPolicy(DecodeBufferPolicy decodeBufferPolicy) {
            super.decodeBufferPolicy(decodeBufferPolicy);
            return this;
        }

        @Override
        public ClusterClientOptions.Builder disconnectedBehavior(ClientOptions.DisconnectedBehavior disconnectedBehavior) {
            super.disconnectedBehavior(disconnectedBehavior);
            return this;
        }

        /**
         * From here on the overrides return this Builder type, so chaining can continue into the
         * authentication setters.
         */
        @Override
        public Builder maxRedirects(int maxRedirects) {
            super.maxRedirects(maxRedirects);
            return this;
        }

        @Override
        public Builder pingBeforeActivateConnection(boolean pingBeforeActivateConnection) {
            super.pingBeforeActivateConnection(pingBeforeActivateConnection);
            return this;
        }

        @Override
        public Builder protocolVersion(ProtocolVersion protocolVersion) {
            super.protocolVersion(protocolVersion);
            return this;
        }

        @Override
        public Builder suspendReconnectOnProtocolFailure(boolean suspendReconnectOnProtocolFailure) {
            super.suspendReconnectOnProtocolFailure(suspendReconnectOnProtocolFailure);
            return this;
        }

        @Override
        public Builder publishOnScheduler(boolean publishOnScheduler) {
            super.publishOnScheduler(publishOnScheduler);
            return this;
        }

        @Override
        public Builder requestQueueSize(int requestQueueSize) {
            super.requestQueueSize(requestQueueSize);
            return this;
        }

        @Override
        public Builder scriptCharset(Charset scriptCharset) {
            super.scriptCharset(scriptCharset);
            return this;
        }

        @Override
        public Builder socketOptions(SocketOptions socketOptions) {
            super.socketOptions(socketOptions);
            return this;
        }

        @Override
        public Builder sslOptions(SslOptions sslOptions) {
            super.sslOptions(sslOptions);
            return this;
        }

        @Override
        public Builder timeoutOptions(TimeoutOptions timeoutOptions) {
            super.timeoutOptions(timeoutOptions);
            return this;
        }

        @Override
        public Builder topologyRefreshOptions(ClusterTopologyRefreshOptions topologyRefreshOptions) {
            super.topologyRefreshOptions(topologyRefreshOptions);
            return this;
        }

        @Override
        public Builder validateClusterNodeMembership(boolean validateClusterNodeMembership) {
            super.validateClusterNodeMembership(validateClusterNodeMembership);
            return this;
        }

        /**
         * Create a new instance of {@link AuthenticatedClientOptions}.
         *
         * @return new instance of {@link AuthenticatedClientOptions}.
         */
        @Override
        public AuthenticatedClientOptions build() {
            // Snapshots the current values, so the same builder can go on to build further
            // instances.
            return new AuthenticatedClientOptions(this);
        }

    }

}
