/*
 * Checks that the TransientSink annotation is visible through runtime reflection, and only on the
 * field of the small nested Order class that carries it.
 */
package com.evrovex.example.bean;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransientSinkTest {

    static class Order {
        String id;
        @TransientSink
        String debugNote;
    }

    @Test
    void onlyTheAnnotatedFieldIsMarkedAtRuntime() throws Exception {
        assertTrue(Order.class.getDeclaredField("debugNote").isAnnotationPresent(TransientSink.class));
        assertFalse(Order.class.getDeclaredField("id").isAnnotationPresent(TransientSink.class));
    }
}
