package org.apache.flink.agents.api.context;

import javax.annotation.Nullable;

/** A recorded result of a durable call: its value, or the error it failed with. */
public final class Outcome<T> {
    @Nullable private final T value;
    @Nullable private final String error;

    public Outcome(@Nullable T value, @Nullable String error) {
        this.value = value;
        this.error = error;
    }

    /** The value; a recorded failure is thrown again. */
    public T getValue() throws Exception {
        if (error != null) {
            throw new Exception(error);
        }
        return value;
    }

    @Nullable
    public String getError() {
        return error;
    }
}
