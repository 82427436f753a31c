package com.huawei.us.common.regexfuzzer.payloads;

/**
 * Payloads that can still grow up to a maximum number.
 */
public interface PayloadSet extends Payloads {
    /**
     * Adds the payload unless the set is full or holds it already.
     */
    boolean add(String payload);

    boolean isFull();
}
