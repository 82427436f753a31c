/*
 * Maskers report their key and write masked output, returning where copying resumes.
 */
package com.huawei.us.common.log.desensitiser.masker;

/**
 * Masker
 *
 */
public interface Masker {
public String getKey();

    public int mask(String input, int keyStartIdx, int keyEndIdx, int copyStartIdx, StringBuilder builder);
}
