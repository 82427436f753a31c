package com.huawei.us.common.regexfuzzer.payloads;

/**
 * Strings built for one part of a regex: each is matched by that part.
 */
public interface Payloads extends Iterable<String> {
    int size();
}
