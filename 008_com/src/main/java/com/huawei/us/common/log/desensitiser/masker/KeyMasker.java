/*
 * Replaces a matched key with a fixed mask string: it copies any pending input between
 * copyStartIdx and the key's start, appends the mask, and returns where copying resumes.
 */
package com.huawei.us.common.log.desensitiser.masker;

/**
 * KeyMasker
 *
 */
public class KeyMasker implements Masker {

    private final String key;

    private final String mask;

    public KeyMasker(final String key, final String mask) {
        //关键字
        this.key = key;
        //替换字符串
        this.mask = mask;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int mask(final String input, final int keyStartIdx, final int keyEndIdx, final int copyStartIdx,
            final StringBuilder builder) {
        if (copyStartIdx < keyStartIdx) {
            //copy key前面部分的字符串
            builder.append(input, copyStartIdx, keyStartIdx);
        }
        //替换为mask
        builder.append(mask);
        // keyEndIdx is inclusive, so a key spanning indexes 4 to 7 resumes copying at 8.
        return keyEndIdx + 1;
    }
}
