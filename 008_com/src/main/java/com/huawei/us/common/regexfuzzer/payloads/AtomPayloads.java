package com.huawei.us.common.regexfuzzer.payloads;

/**
 * The one payload of a literal: the literal itself.
 */
public class AtomPayloads extends PayloadHashSet {
    public AtomPayloads(String pattern) {
        super(1, 1);
        add(pattern);
    }
}
