/*
 * Key masker whose mask is the key itself, leaving matches unchanged.
 */
package com.huawei.us.common.log.desensitiser.masker;

/**
 * WhitelistMasker
 *
 */
public class WhitelistMasker extends KeyMasker {
    public WhitelistMasker(final String key) {
        super(key, key);
    }
}
