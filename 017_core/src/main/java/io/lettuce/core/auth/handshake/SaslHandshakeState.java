package io.lettuce.core.auth.handshake;

import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

public abstract class SaslHandshakeState implements HandshakeState<byte[]> {

    private final SaslClient saslClient;

    public SaslHandshakeState(SaslClient saslClient) {
        this.saslClient = saslClient;
    }

    @Override
    public HandshakeState.Result<byte[]> evaluate(byte[] input) throws SaslException {
        // The subclass decides how the raw server input is trimmed before the SASL client sees it.
        byte[] responseToken = saslClient.evaluateChallenge(transformInputToken(input));
        // next is given the client's own response token, not the server input.
        return new HandshakeState.Result<>(responseToken, next(responseToken));
    }

    protected SaslClient getSaslClient() {
        return saslClient;
    }

    /**
     * Determine the state following this one.
     *
     * @param responseToken the token produced in this state
     * @return the next state
     */
    protected abstract HandshakeState<byte[]> next(byte[] responseToken);

    /**
     * Turn the raw input into the token passed to the SASL client.
     *
     * @param inputToken the raw input
     * @return the token to evaluate
     */
    protected abstract byte[] transformInputToken(byte[] inputToken);

}
