package io.lettuce.core.auth.handshake;

import javax.security.sasl.SaslClient;

/**
 * Initial state of handshake. The input is ignored and an empty token is evaluated to start a new handshake.
 */
public class InitialState extends SaslHandshakeState {

    public InitialState(SaslClient saslClient) {
        super(saslClient);
    }

    @Override
    protected HandshakeState<byte[]> next(byte[] responseToken) {
        // Always moves on to round trips after the first evaluation.
        return new RoundTripHandshakeState(getSaslClient());
    }

    @Override
    protected byte[] transformInputToken(byte[] inputToken) {
        // The server input is ignored; an empty token starts the exchange.
        return new byte[0];
    }

}
