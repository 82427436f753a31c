/*
 * Masks request-specific values in a log line. When us.filter.ctrl is on and the current thread
 * has a servlet request bound through Spring's RequestContextHolder, every string in that
 * request's httpData attribute set is replaced with a fixed mask. In every other case the line is
 * returned as given. The switch is read once, at class load.
 */
package com.huawei.us.common.log.tools;

import com.huawei.us.common.resource.SystemConfigUtil;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * FilterHttpDataTools
 *
 */
public class FilterHttpDataTools {

    /**
     * 日志过滤开关，默认 off
     */
    private static final String US_FILTER_SWITCH = SystemConfigUtil.getStringValueByName("us.filter.ctrl", "off");

    /**
     * filterHttpData 过滤http请求参数
     * @param log
     */
    public static String filterHttpData(String log) {
        try {
            // 判断是否打开日志过滤功能，即 us.filter.ctrl = on
            if (!"on".equals(US_FILTER_SWITCH)) {
                return log;
            }
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();

            if (!(requestAttributes instanceof ServletRequestAttributes)) {
                return log;
            }

            HttpServletRequest httpServletRequest = ((ServletRequestAttributes) requestAttributes).getRequest();
            Set<String> httpData = (Set<String>) httpServletRequest.getAttribute("httpData");

            if (httpData == null) {
                return log;
            }

            for (String sensitive : httpData) {
                // String.replace swaps every literal occurrence, not regex matches, so values
                // containing regex characters need no escaping.
                log = log.replace(sensitive, "*****#*#*****");
            }

            return log;
        } catch (NoClassDefFoundError e) {
            return log;
        }
    }
}
