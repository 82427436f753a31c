/*
 * Checks that filterHttpData masks the values stored under the request attribute httpData while a
 * request is bound to the thread. It also checks that the same text passes through unchanged once
 * that binding is reset.
 */
package com.huawei.us.common.log.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** us.filter.ctrl=on comes from us-common.properties. */
class FilterHttpDataToolsTest {

    @Test
    void masksRequestValuesOnlyInsideRequest() {
        String log = "user alice phone 13800138000";
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setAttribute("httpData", Set.of("alice", "13800138000"));
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            assertEquals("user *****#*#***** phone *****#*#*****", FilterHttpDataTools.filterHttpData(log));
        } finally {
            // Resetting in finally keeps the request from staying bound to the thread when the
            // assertion fails, which would also change the last check.
            RequestContextHolder.resetRequestAttributes();
        }
        assertEquals(log, FilterHttpDataTools.filterHttpData(log));
    }
}
