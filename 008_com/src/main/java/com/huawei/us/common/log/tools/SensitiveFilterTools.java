/*
 * Masks sensitive values with a single replaceAll whose pattern is built once, at class load.
 * Group 1 captures a keyword. Group 2 captures what follows it: the longest run of 1 to 20
 * characters that ends just before another keyword, or otherwise up to 20 characters. The default
 * replacement keeps the keyword through $1 and replaces that tail with a fixed mask. Matching is
 * case-insensitive unless the ignorecase switch is set to something other than on.
 */
package com.huawei.us.common.log.tools;

import com.huawei.us.common.resource.SystemConfigUtil;

/**
 * SensitiveFilterTools
 *
 */
public class SensitiveFilterTools {

    /**
     * Any value other than exactly "on" turns case-insensitive matching off.
     */
    private static final String SENSITIVE_IGNORECASE_SWITCH = SystemConfigUtil
            .getStringValueByName("sensitive.field.ignorecase.switch", "on");

    private static String SENSITIVES;

    /**
     * $1 reinserts the captured keyword; a configured replacement without it removes the keyword
     * as well.
     */
    private static final String REPLACEMENT = SystemConfigUtil.getStringValueByName("sensitive.replacement",
            "$1*****#*#*****");

    static {

        String sensitives = SystemConfigUtil.getStringValueByName("sensitive.field.list.regexp",
                "(SESSION|Session|session|decrypt|mima|sharekey|checkpwd|crypto|cardno|PINNUMBER|encrypt|register|"
                        + "secret|passwd|password|udaConnection|udaUserPasswd|uupd|credential|"
                        + "zookeeperAuthInfo|TLS|zookeeperAuthInfoNoTime|Auth|auth|"
                        + "token|Token|pwd|PWD|dec|enc|pswd|PASSWORD|pswd|pin|sms|SMS|"
                        + "email|mail|personal|phonenumber|PhoneNum|Location|" + "cookie|GPS|Phone|latitude|longitude|aes|cbc|ebc|MD5|"
                        + "SHA1|RSA|DESKeySpec|AES|HMAC|CNY|USD|DSA|DES|base64|IMEI|MEID|IMSI|"
                        + "admin|suites|administrator|authenticationcode|caInfo|"
                        + "deviceId|deviceName|fixation|ftpid|ftppass|ftppasswd|ftppassword|"
                        + "ftpuser|imapuser|loginId|loginname|mac|pass|passcode|privilege|profileId|root|sharecode|subscriberId|"
                        + "superuser|TGT|tgt|sysadmin|uid|verfiycode|"
                        + "sshusr|msisdn|ticket|version)"
                                + "(.{1,20}(?=SESSION|Session|session|decrypt|mima|sharekey|checkpwd|crypto|cardno|PINNUMBER|"
                                + "encrypt|register|secret|passwd|password|udaConnection|udaUserPasswd|uupd|credential|"
                                + "zookeeperAuthInfo|TLS|zookeeperAuthInfoNoTime|Auth|auth|token|Token|pwd|PWD|dec|enc|pswd|"
                                + "PASSWORD|pswd|pin|sms|SMS|email|mail|personal|phonenumber|PhoneNum|"
                                + "Location|cookie|GPS|Phone|latitude|longitude|aes|cbc|ebc|MD5|SHA1|RSA|DESKeySpec|AES|"
                                + "HMAC|CNY|USD|DSA|DES|base64|IMEI|MEID|IMSI|" + "admin|suites|administrator|authenticationcode|caInfo|"
                                + "deviceId|deviceName|fixation|ftpid|ftppass|ftppasswd|"
                                + "ftppassword|ftpuser|imapuser|loginId|loginname|mac|pass|"
                                + "passcode|privilege|profileId|root|sharecode|subscriberId|superuser|TGT|tgt|sysadmin|uid|"
                                + "verfiycode|sshusr|msisdn|ticket|version)|"
                                + ".{1,20})");

        if ("on".equals(SENSITIVE_IGNORECASE_SWITCH)) {
            // The (?i) prefix applies case-insensitive matching to the whole pattern.
            SENSITIVES = "(?i)" + sensitives;
        } else {
            SENSITIVES = sensitives;
        }
    }

    /**
     * filterSensitiveMsg 过滤敏感信息
     *
     * @param log
     */
    public static String filterSensitiveMsg(String log) {
        // Example: "pwd123token456" gives group 1 "pwd" and group 2 "123", because the lookahead
        // stops before "token". Matching then resumes at "token", whose tail "456" is masked too,
        // so the result is "pwd*****#*#*****token*****#*#*****". A null log throws
        // NullPointerException.
        return log.replaceAll(SENSITIVES, REPLACEMENT);
    }

}
