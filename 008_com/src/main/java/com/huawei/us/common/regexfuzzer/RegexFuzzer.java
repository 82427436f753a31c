/*
 * Answers whether a regex is vulnerable by delegating to one shared TimeoutRegexFuzzer, created
 * lazily with double-checked locking on a volatile field. The one-argument overload passes
 * NO_TIMEOUT. Both overloads log failures and return false, so callers cannot tell an error apart
 * from a not-vulnerable result.
 */
package com.huawei.us.common.regexfuzzer;

import com.huawei.us.common.regexfuzzer.executor.TimeoutRegexFuzzer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validate regex is vulnerable
 *
 */
public class RegexFuzzer {

    private static final Logger logger = LoggerFactory.getLogger(RegexFuzzer.class);

    /**
     * TIMEOUT
     */
    public static final int NO_TIMEOUT = -1;

    /**
     * Volatile, so a thread that reads a non-null reference outside the lock sees a fully
     * constructed fuzzer.
     */
    private static volatile TimeoutRegexFuzzer fuzzer = null;

    private RegexFuzzer() {

    }

    private static TimeoutRegexFuzzer getFuzzer() {
        if (fuzzer == null) {
            synchronized (RegexFuzzer.class) {
                if (fuzzer == null) {
                    fuzzer = new TimeoutRegexFuzzer();
                }
            }
        }

        return fuzzer;
    }

    /**
     * validate regex is vulnerable by sample string
     *
     * @param regex regex
     * @return true:有漏洞 false：没漏洞
     */
    public static Boolean isVulnerable(String regex) {
        try {
            return isVulnerable(regex, NO_TIMEOUT);
        } catch (IllegalStateException e) {
            logger.error("IllegalStateException error!", e);
            return false;
        }
    }

    /**
     * 带超时时间校验正则
     *
     * @param regex regex
     * @param timeout 超时时间
     * @return true:有漏洞 false：没漏洞或出错
     */
    public static Boolean isVulnerable(String regex, int timeout) {
        try {
            return getFuzzer().fuzz(regex, timeout);
        } catch (IllegalStateException e) {
            logger.error("IllegalStateException error!", e);
            return false;
        } catch (Throwable e) {
            logger.error("Regex fuzzer error!", e);
            return false;
        }
    }
}
