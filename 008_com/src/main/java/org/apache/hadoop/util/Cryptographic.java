package org.apache.hadoop.util;

import org.apache.hadoop.classification.InterfaceAudience;

/**
 * Encryption and decryption of passwords.
 */
@InterfaceAudience.Public
public interface Cryptographic {
    /**
     * Encrypts the given password.
     *
     * @param password The password to be encrypted.
     * @return The encrypted password.
     */
    char[] encrypt(char[] password);

    /**
     * Decrypts the given password.
     *
     * @param encryptedPassword The encrypted password to be decrypted.
     * @return The decrypted password.
     */
    char[] decrypt(char[] encryptedPassword);

}
