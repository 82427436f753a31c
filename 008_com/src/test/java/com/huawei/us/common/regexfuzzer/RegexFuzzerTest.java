/*
 * Exercises RegexFuzzer.isVulnerable on nested repetition, a runaway match, and patterns it cannot
 * read.
 */
package com.huawei.us.common.regexfuzzer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class RegexFuzzerTest {

    @Test
    void flagsNestedRepetition() {
        assertTrue(RegexFuzzer.isVulnerable("(a+)+$"));
        assertFalse(RegexFuzzer.isVulnerable("^[a-z]+$"));
        assertTrue(RegexFuzzer.isVulnerable("(\\a+)+$"));
    }

    /** With a back reference the matcher backtracks exponentially: the match is cut off, not waited for. */
    @Test
    @Timeout(30)
    void runawayMatchIsCutOff() {
        assertTrue(RegexFuzzer.isVulnerable("^(a+)+\\1?$", 1000));
    }

    @Test
    void unreadablePatternIsNotVulnerable() {
        // A pattern that does not compile and a \p class, on which the parser throws, both give
        // false rather than an exception.
        assertFalse(RegexFuzzer.isVulnerable("("));
        assertFalse(RegexFuzzer.isVulnerable("\\p{Alpha}+"));
    }
}
