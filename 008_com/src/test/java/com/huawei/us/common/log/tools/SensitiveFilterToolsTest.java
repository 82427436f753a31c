/*
 * Tests the keyword masking of SensitiveFilterTools. With the default switch, a keyword in any
 * letter case is masked; with the ignore-case switch off, only the listed spellings are.
 */
package com.huawei.us.common.log.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

class SensitiveFilterToolsTest {

    @Test
    void masksValueAfterKeywordIgnoringCase() {
        assertEquals("password*****#*#*****", SensitiveFilterTools.filterSensitiveMsg("password=abc123 ok"));
        // As the expected strings show, the mask covers everything after a keyword up to the next
        // keyword, spaces and words included.
        assertEquals("PassWord*****#*#*****token*****#*#*****",
                SensitiveFilterTools.filterSensitiveMsg("PassWord=abc123 and token=xyz"));
    }

    /** The switch is read when the class loads, so a fresh class loader reads it with the switch off. */
    @Test
    void switchOffMatchesOnlyListedSpellings() throws Exception {
        // The fresh loader sees only these compiled classes, with the platform loader as its
        // parent, so the class is defined again and reads the property set below.
        URL classes = SensitiveFilterTools.class.getProtectionDomain().getCodeSource().getLocation();
        System.setProperty("sensitive.field.ignorecase.switch", "off");
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Method filter = loader.loadClass(SensitiveFilterTools.class.getName())
                    .getMethod("filterSensitiveMsg", String.class);
            assertEquals("PassWord=abc123 ok", filter.invoke(null, "PassWord=abc123 ok"));
            assertEquals("password*****#*#*****", filter.invoke(null, "password=abc123 ok"));
        } finally {
            System.clearProperty("sensitive.field.ignorecase.switch");
        }
    }
}
