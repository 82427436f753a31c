package com.huawei.us.common.log.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Separators ";" and "&", whitelist "tokenType" and ignore prefix "[plain]" come from us-common.properties. */
class SensitiveFilterACToolsTest {

    @Test
    void masksValueUpToSeparator() {
        assertEquals("token*****#*#*****;next", SensitiveFilterACTools.filterSensitiveMsg("token=abcdef;next"));
    }

    @Test
    void keyRules() {
        // longest key wins over the keys inside it; case is ignored
        assertEquals("FtpPassword*****#*#*****&a=1", SensitiveFilterACTools.filterSensitiveMsg("FtpPassword=x&a=1"));
        // a whitelist key is kept with its value
        assertEquals("tokenType=jwt", SensitiveFilterACTools.filterSensitiveMsg("tokenType=jwt"));
        // at most 20 characters after the key are masked
        assertEquals("pwd*****#*#*****0ABC", SensitiveFilterACTools.filterSensitiveMsg("pwd=12345678901234567890ABC"));
        // a key inside a value ends that value
        assertEquals("password*****#*#*****token*****#*#*****",
                SensitiveFilterACTools.filterSensitiveMsg("password=mytoken=1"));
    }

    @Test
    void ignorePrefixAndNullPassThrough() {
        assertEquals("[plain] password=1", SensitiveFilterACTools.filterSensitiveMsg("[plain] password=1"));
        assertNull(SensitiveFilterACTools.filterSensitiveMsg(null));
    }
}
