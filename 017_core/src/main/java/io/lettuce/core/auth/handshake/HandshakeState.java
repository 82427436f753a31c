/*
 * Models one step of a multi-round exchange. Evaluating an input yields an output plus the state
 * to use for the next input, so a caller replaces its current state with nextState after every
 * call.
 */
package io.lettuce.core.auth.handshake;

import javax.security.sasl.SaslException;

public interface HandshakeState<V> {
    class Result<V> {
        private final V result;
        private final HandshakeState<V> nextState;

        public Result(V result, HandshakeState<V> nextState) {
            this.result = result;
            this.nextState = nextState;
        }

        public V getResult() {
            return result;
        }

        public HandshakeState<V> getNextState() {
            return nextState;
        }
    }

    Result<V> evaluate(V input) throws SaslException;
}
