/*
 * Size-and-time rolling policy that, once the parent policy has started, passes its grandparent
 * class and itself to UsLogbackUtils.decorateUsCompressor.
 */
package com.huawei.us.common.log.logback.rollingpolicy;

import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;

import com.huawei.us.common.log.logback.UsLogbackUtils;

/**
 * UsSizeAndTimeBasedRollingPolicy class
 *
 */
public class UsSizeAndTimeBasedRollingPolicy<E> extends SizeAndTimeBasedRollingPolicy<E> {
    @Override
    public void start() {
        super.start();
        UsLogbackUtils.decorateUsCompressor(this.getClass().getSuperclass().getSuperclass(), this);
    }

}
