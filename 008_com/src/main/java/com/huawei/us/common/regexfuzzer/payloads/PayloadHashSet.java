/*
 * Stores payloads in a LinkedHashSet, so iteration follows insertion order and duplicates are
 * dropped, and refuses adds once the cap is reached. The constructors and clone copy other
 * Payloads through add, so a copy keeps the same cap and silently loses whatever does not fit.
 */
package com.huawei.us.common.regexfuzzer.payloads;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * PayloadSet in insertion order, holding at most maxNumberOfPayloads distinct payloads.
 */
public class PayloadHashSet implements PayloadSet {
    private final int maxNumberOfPayloads;
    private final Set<String> payloads;

    /**
     * @param bound expected number of payloads (initial capacity)
     */
    public PayloadHashSet(int bound, int maxNumberOfPayloads) {
        this.maxNumberOfPayloads = maxNumberOfPayloads;
        // The initial capacity is clamped to the cap, so a large bound, such as the sum of two
        // sizes, never preallocates more than the set can hold.
        this.payloads = new LinkedHashSet<>(Math.min(bound, maxNumberOfPayloads));
    }

    /**
     * The union of both payloads, as far as it fits.
     */
    public PayloadHashSet(int maxNumberOfPayloads, Payloads firstPayloads, Payloads secondPayloads) {
        this(firstPayloads.size() + secondPayloads.size(), maxNumberOfPayloads);
        addAll(firstPayloads);
        addAll(secondPayloads);
    }

    public static PayloadSet clone(int maxNumberOfPayloads, Payloads payloads) {
        PayloadHashSet payloadSet = new PayloadHashSet(payloads.size(), maxNumberOfPayloads);
        payloadSet.addAll(payloads);
        return payloadSet;
    }

    private void addAll(Payloads others) {
        for (String payload : others) {
            add(payload);
        }
    }

    @Override
    public boolean add(String payload) {
        // Fullness is checked first, so with a cap of 1 a second distinct payload returns false
        // and leaves the set untouched.
        return !isFull() && payloads.add(payload);
    }

    @Override
    public boolean isFull() {
        return payloads.size() >= maxNumberOfPayloads;
    }

    @Override
    public int size() {
        return payloads.size();
    }

    @Override
    public Iterator<String> iterator() {
        return payloads.iterator();
    }
}
