package com.huawei.us.common.log.desensitiser.masker;

/**
 * ValueMasker
 *
 */
public class ValueMasker implements Masker {

    private final String key;

    private final String mask;

    private final int maxValueLen;

    public ValueMasker(final String key, final String mask, final int maxValueLen) {
        this.key = key;
        this.mask = mask;
        this.maxValueLen = maxValueLen;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int mask(final String input, final int keyStartIdx, final int keyEndIdx, final int copyStartIdx,
            final StringBuilder builder) {
        int tmpCopyStartIdx = copyStartIdx;
        // Clamps the copy start so the key itself is always copied out unmasked.
        if (tmpCopyStartIdx > keyStartIdx) {
            tmpCopyStartIdx = keyStartIdx;
        }
        //copy value前面部分的字符串
        builder.append(input, tmpCopyStartIdx, keyEndIdx + 1);
        // The mask is added only when at least one character follows the key.
        if (keyEndIdx < input.length() - 1) {
            //构造mask
            builder.append(mask);
        }
        // Skips up to maxValueLen characters after the key. With keyEndIdx 9 and maxValueLen 20
        // this returns 30, so characters 10 to 29 are dropped.
        return keyEndIdx + maxValueLen + 1;
    }
}
