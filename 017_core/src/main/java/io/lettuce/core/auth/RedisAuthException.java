/*
 * A RedisException subtype for authentication failures, carrying a message and optionally the
 * underlying cause.
 */
package io.lettuce.core.auth;

import io.lettuce.core.RedisException;

public class RedisAuthException extends RedisException {
    public RedisAuthException(String msg) {
        super(msg);
    }

    public RedisAuthException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
