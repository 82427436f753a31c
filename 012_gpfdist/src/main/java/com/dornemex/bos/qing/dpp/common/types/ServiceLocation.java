package com.dornemex.bos.qing.dpp.common.types;

/**
 * The kinds of service node a service runs on.
 */
public enum ServiceLocation {
    GPFDIST
}
