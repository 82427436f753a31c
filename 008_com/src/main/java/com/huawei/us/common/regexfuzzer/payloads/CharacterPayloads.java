package com.huawei.us.common.regexfuzzer.payloads;

import com.huawei.us.common.regexfuzzer.expressions.character.CharacterSet;

import java.util.List;

/**
 * One-character payloads of a character class: the first character of each range, or, for a negated class,
 * the sample characters outside the set.
 */
public class CharacterPayloads extends PayloadHashSet {
    public CharacterPayloads(CharacterSet characterSet, boolean inclusive) {
        this(inclusive ? characterSet.rangeStarts() : characterSet.outside());
    }

    private CharacterPayloads(List<Character> characters) {
        super(characters.size(), Integer.MAX_VALUE);
        for (char c : characters) {
            add(String.valueOf(c));
        }
    }
}
