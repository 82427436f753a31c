package io.lettuce.core.auth.handshake;

import javax.security.sasl.SaslClient;

/**
 * This state indicates the next handshake with the server should be done as a plain transparent roundtrip in which the input of
 * next round is the output of previous one.
 */
public class RoundTripHandshakeState extends SaslHandshakeState {

    public RoundTripHandshakeState(SaslClient saslClient) {
        super(saslClient);
    }

    @Override
    protected HandshakeState<byte[]> next(byte[] responseToken) {
        // Stays in this state for every later round.
        return this;
    }

    @Override
    protected byte[] transformInputToken(byte[] inputToken) {
        // Input must be non-null. A 10-byte input yields the 6 bytes from index 4 on; 4 bytes or
        // fewer yield an empty token.
        if (inputToken.length <= 4) {
            // The first 4 octets are not part of the token.
            return new byte[0];
        }
        byte[] token = new byte[inputToken.length - 4];
        System.arraycopy(inputToken, 4, token, 0, inputToken.length - 4);
        return token;
    }

}
