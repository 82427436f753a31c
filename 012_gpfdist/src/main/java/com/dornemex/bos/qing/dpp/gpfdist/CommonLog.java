package com.dornemex.bos.qing.dpp.gpfdist;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The gpfdist service's log, one slf4j logger for the whole package.
 */
public final class CommonLog {
    private static final Logger LOG = LoggerFactory.getLogger("qing.dpp.gpfdist");

    private CommonLog() {
    }

    public static void info(String msg) {
        LOG.info(msg);
    }

    public static void warn(String msg) {
        LOG.warn(msg);
    }

    public static void error(String msg, Throwable t) {
        LOG.error(msg, t);
    }
}
