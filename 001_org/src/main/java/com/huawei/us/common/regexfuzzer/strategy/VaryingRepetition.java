/*
 * Keeps every FixedRepetition construction and its limits, but replaces repetition expansion with
 * the caller's substitution payloads.
 */
package com.huawei.us.common.regexfuzzer.strategy;

import com.huawei.us.common.regexfuzzer.payloads.Payloads;

public class VaryingRepetition extends FixedRepetition {
    public VaryingRepetition() {
        super();
    }

    /**
     * Arguments pass, in order, to FixedRepetition's maxRepetitionSize, maxPayloadLength and
     * maxNumberOfPayloads.
     */
    public VaryingRepetition(int bound, int maxStringLength, int maxGrammarSize) {
        super(bound, maxStringLength, maxGrammarSize);
    }

    @Override
    public Payloads repetition(Payloads elementPayloads, Payloads substitutionPayloads, int smallerRepetition,
                               int biggerRepetition) {
        // The substitution payloads are returned unchanged in place of expanded repetitions.
        return substitutionPayloads;
    }
}
