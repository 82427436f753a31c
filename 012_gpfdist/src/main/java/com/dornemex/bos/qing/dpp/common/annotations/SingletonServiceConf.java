package com.dornemex.bos.qing.dpp.common.annotations;

import com.dornemex.bos.qing.dpp.common.types.ServiceLocation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class the service framework creates once and serves under interfaceClass's name, on
 * the service nodes of the given locations.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingletonServiceConf {
    Class<?> interfaceClass();

    ServiceLocation[] locations();
}
