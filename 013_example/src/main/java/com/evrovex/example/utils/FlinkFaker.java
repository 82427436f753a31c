/*
 * Faker subclass whose date() returns one DateTime built with this instance, while each
 * constructor just forwards its arguments to Faker.
 */
package com.evrovex.example.utils;

import com.github.javafaker.Faker;
import com.github.javafaker.service.FakeValuesService;
import com.github.javafaker.service.RandomService;

import java.util.Locale;
import java.util.Random;

/**
 * Faker whose date() returns this package's DateTime faker bound to this instance.
 * */


public class FlinkFaker extends Faker {
    /**
     * Initialized after the super constructor returns, so DateTime gets a constructed faker; every
     * date() call shares it.
     */
    private final DateTime dateTime = new DateTime(this);

    public FlinkFaker() {
    }

    public FlinkFaker(Locale locale) {
        super(locale);
    }

    public FlinkFaker(Random random) {
        super(random);
    }

    public FlinkFaker(Locale locale, Random random) {
        super(locale, random);
    }

    public FlinkFaker(Locale locale, RandomService randomService) {
        super(locale, randomService);
    }

    public FlinkFaker(FakeValuesService fakeValuesService, RandomService random) {
        super(fakeValuesService, random);
    }

    /**
     * Covariant override: the return type narrows Faker's date() to this package's DateTime.
     */
    @Override
    public DateTime date(){
        return this.dateTime;
    }

}
