/*
 * Registers the event-field utility bean, built from the class named by the
 * flink.siddhi.eventClassName property.
 */
package com.solnezo.easyview.config;

import com.solnezo.easyview.utils.EventFieldBeanUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EventConfig {
    @Bean
    public EventFieldBeanUtil getEventFieldBeanUtil(@Value("${flink.siddhi.eventClassName}")String eventClassName) throws ClassNotFoundException {
        // A class name that cannot be loaded stops context startup with ClassNotFoundException.
        return new EventFieldBeanUtil(Class.forName(eventClassName));
    }

}
