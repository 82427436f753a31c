/*
 * Checks how SaslHandshakeHandler drives a SaslClient under a Subject. The first call hands the
 * client an empty challenge whatever the input. Later calls pass the input on without its first
 * four bytes. A call the client refuses leaves the handler in its first state. A fake client
 * answers with a counter and records each challenge it accepts, so the returned tokens and the
 * recorded list show which calls reached it.
 */
package io.lettuce.core.auth.handshake;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

import org.junit.jupiter.api.Test;

class SaslHandshakeHandlerTest {

    @Test
    void firstTokenFromEmptyInputLaterTokensWithoutPrefixAndFailedRoundKeepsState() throws Exception {
        FakeSaslClient saslClient = new FakeSaslClient();
        SaslHandshakeHandler handler = new SaslHandshakeHandler(saslClient);
        Subject subject = new Subject();

        // Makes the fake throw on the next call only; the caller sees a PrivilegedActionException
        // whose cause is the fake's SaslException.
        saslClient.refuseNext = true;
        PrivilegedActionException refused = assertThrows(PrivilegedActionException.class,
                () -> handler.evaluateChallenge(subject, new byte[] { 9, 9 }));
        assertEquals(SaslException.class, refused.getException().getClass());

        // Still the initial state: the input is ignored again.
        assertArrayEquals(new byte[] { 1 }, handler.evaluateChallenge(subject, new byte[] { 9, 9 }));
        // {0,0,0,1,5,6} reaches the client as [5, 6] because the four leading bytes are dropped;
        // it is the fake's second accepted challenge, so the token is {2}.
        assertArrayEquals(new byte[] { 2 }, handler.evaluateChallenge(subject, new byte[] { 0, 0, 0, 1, 5, 6 }));
        // Four bytes alone leave an empty challenge, recorded as [].
        assertArrayEquals(new byte[] { 3 }, handler.evaluateChallenge(subject, new byte[] { 0, 0, 0, 0 }));
        // The refused call recorded nothing, so three accepted challenges give three entries.
        assertEquals("[[], [5, 6], []]", saslClient.challenges.toString());
    }

    /** Answers the n-th challenge it accepts with the token {n}, and records the challenges. */
    private static class FakeSaslClient implements SaslClient {

        /**
         * Challenges kept as Arrays.toString text so the test compares one string; the list size
         * also gives the next token.
         */
        private final List<String> challenges = new ArrayList<>();

        /**
         * Set by the test and cleared on the refusal itself, so exactly one call fails.
         */
        private boolean refuseNext;

        @Override
        public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
            if (refuseNext) {
                refuseNext = false;
                throw new SaslException("refused");
            }
            challenges.add(Arrays.toString(challenge));
            // Token {n} for the n-th accepted challenge, narrowed to a byte, which holds for the
            // few calls made here.
            return new byte[] { (byte) challenges.size() };
        }

        @Override
        public String getMechanismName() {
            return "FAKE";
        }

        @Override
        public boolean hasInitialResponse() {
            return true;
        }

        @Override
        public boolean isComplete() {
            return false;
        }

        @Override
        public byte[] unwrap(byte[] incoming, int offset, int len) {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] wrap(byte[] outgoing, int offset, int len) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getNegotiatedProperty(String propName) {
            return null;
        }

        @Override
        public void dispose() {
        }

    }

}
