/*
 * Declares one payload operation per regex construct: literal, character class, optional,
 * alternation, concatenation and bounded repetition. Each takes child Payloads and returns
 * combined Payloads, so results can nest into further calls.
 */
package com.huawei.us.common.regexfuzzer.strategy;

import com.huawei.us.common.regexfuzzer.expressions.character.CharacterSet;
import com.huawei.us.common.regexfuzzer.payloads.Payloads;

/** Abstracts the operations on payloads, which vary for the different applications. */
public interface Strategy {
    Payloads atom(String literal);
    Payloads characterClass(CharacterSet characterSet, boolean inclusive);
    Payloads optional(Payloads payloads);
    Payloads option(Payloads firstPayloads, Payloads alternatePayloads);
    Payloads sequence(Payloads firstPayloads, Payloads secondPayloads);
    Payloads repetition(Payloads elementPayloads, Payloads substitutionPayloads, int smallerRepetition,
                        int biggerRepetition);
}
