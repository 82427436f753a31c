package io.lettuce.core.auth.handshake;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * Utility that evaluates challenges in a SASL handshake, keeping track of the current handshake state.
 */
public class SaslHandshakeHandler {

    /**
     * Replaced after every successful evaluation; it holds per-handshake progress, so calls must
     * not overlap.
     */
    private HandshakeState<byte[]> state;

    public SaslHandshakeHandler(SaslClient saslClient) {
        this.state = new InitialState(saslClient);
    }

    /**
     * Evaluate a challenge given a SASL client/server handshake protocol in a privileged context.
     * 
     * @param subject the subject to run the evaluation as
     * @param input challenge input from server
     * @return the response token
     * @throws PrivilegedActionException
     */
    public byte[] evaluateChallenge(Subject subject, byte[] input) throws PrivilegedActionException {
        // Runs under the subject's credentials; a SaslException arrives wrapped in the
        // PrivilegedActionException.
        return Subject.doAs(subject, (PrivilegedExceptionAction<byte[]>) () -> evaluateChallenge(input));
    }

    /**
     * Evaluate a challenge handshake.
     * 
     * @param input challenge input from server
     * @return the response token
     * @throws SaslException
     */
    public byte[] evaluateChallenge(byte[] input) throws SaslException {
        HandshakeState.Result<byte[]> result = state.evaluate(input);
        // Only reached if evaluation succeeded, so a failed round leaves the current state
        // unchanged.
        state = result.getNextState();
        return result.getResult();
    }

}
