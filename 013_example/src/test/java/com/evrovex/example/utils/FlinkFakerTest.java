/*
 * Checks that FlinkFaker.date() returns the same DateTime on every call, that its past dates fall
 * within the last day, and that the locale's name data loads.
 */
package com.evrovex.example.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class FlinkFakerTest {

    @Test
    void dateIsOneDateTimeGivingPastDatesWithinTheLastDay() {
        FlinkFaker faker = new FlinkFaker(Locale.US);
        DateTime date = faker.date();
        assertSame(date, faker.date());

        // now is never earlier than before, so the lower bound is at least a day before the call's
        // own reference time.
        long before = System.currentTimeMillis();
        Date past = date.past(1, TimeUnit.DAYS);
        assertTrue(past.getTime() < System.currentTimeMillis() && past.getTime() >= before - TimeUnit.DAYS.toMillis(1), past.toString());

        // the faker's locale data is read with the program's snakeyaml
        assertFalse(faker.name().fullName().isEmpty());
    }
}
