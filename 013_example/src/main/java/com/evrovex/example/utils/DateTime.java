package com.evrovex.example.utils;

import com.github.javafaker.DateAndTime;
import com.github.javafaker.Faker;

/**
 * Date faker of FlinkFaker: javafaker's DateAndTime bound to the given faker.
 * */
public class DateTime extends DateAndTime {

    public DateTime(Faker faker) {
        super(faker);
    }
}
