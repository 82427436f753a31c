package org.apache.flink.core.security;

import org.apache.flink.configuration.ReadableConfig;

/** Default implementation of Encryptor. */
public class DefaultEncryptor implements Encryptor {

    /**
     * Returns the content unchanged.
     *
     * @param config The configuration.
     * @param content The content to be encrypted.
     * @return The original content.
     */
    @Override
    public String encrypt(ReadableConfig config, String content) {
        // The content is returned as given and the config is ignored, so decrypt(encrypt(x))
        // always yields x.
        return content;
    }

    /**
     * Returns the content unchanged.
     *
     * @param config The configuration.
     * @param content The content to be decrypted.
     * @return The original content.
     */
    @Override
    public String decrypt(ReadableConfig config, String content) {
        // Same pass-through as encrypt, which keeps the two methods symmetric.
        return content;
    }
}
