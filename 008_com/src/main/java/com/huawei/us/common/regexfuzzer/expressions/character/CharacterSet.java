/*
 * Holds a character class as a list of inclusive from-to ranges, which the fuzzer fills while
 * reading a class and then draws payload characters from: either each range's start, or the
 * samples no range covers. Ranges are never merged, so overlapping or repeated ranges stay as
 * added.
 */
package com.huawei.us.common.regexfuzzer.expressions.character;

import java.util.ArrayList;
import java.util.List;

/**
 * Characters of a regex character class, as ranges.
 */
public class CharacterSet {
    /**
     * Characters tried for a negated class.
     */
    private static final String SAMPLES = "a0A_ !";

    private final List<char[]> ranges = new ArrayList<>();

    public CharacterSet add(char from, char to) {
        ranges.add(new char[] {from, to});
        return this;
    }

    public void addAll(CharacterSet other) {
        ranges.addAll(other.ranges);
    }

    public boolean contains(char c) {
        for (char[] range : ranges) {
            if (range[0] <= c && c <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives one character per range in insertion order, so a range added twice yields its start
     * twice.
     */
    public List<Character> rangeStarts() {
        List<Character> starts = new ArrayList<>();
        for (char[] range : ranges) {
            starts.add(range[0]);
        }
        return starts;
    }

    /**
     * The sample characters that the set doesn't hold.
     */
    public List<Character> outside() {
        List<Character> outside = new ArrayList<>();
        for (char c : SAMPLES.toCharArray()) {
            if (!contains(c)) {
                outside.add(c);
            }
        }
        return outside;
    }
}
