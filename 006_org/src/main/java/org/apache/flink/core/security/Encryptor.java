package org.apache.flink.core.security;

import org.apache.flink.configuration.ReadableConfig;

/** Encryptor used to encrypt and decrypt sensitive data. */
public interface Encryptor {

    /**
     * Encrypts the given content.
     *
     * @param config The configuration.
     * @param content The content to be encrypted.
     * @return The encrypted content.
     */
    String encrypt(ReadableConfig config, String content);

    /**
     * Decrypts the given content.
     *
     * @param config The configuration.
     * @param content The content to be decrypted.
     * @return The decrypted content.
     */
    String decrypt(ReadableConfig config, String content);

    /**
     * Checks if the specified key is encrypted.
     *
     * @param config The configuration.
     * @param key The key to be checked.
     * @return true if the key is encrypted, false otherwise.
     */
    default boolean isEncryptedKey(ReadableConfig config, String key) {
        // By default no key counts as encrypted. Implementations that really encrypt content
        // override this to mark which keys hold encrypted values.
        return false;
    }
}
