/*
 * Builds a Desensitizer once, at class load, from configured maskers and separators, and runs log
 * text through it in filterSensitiveMsg. The sensitive-list setting has the form
 * (k1|k2){n}(k3){m}. Each group yields one ValueMasker per key, with mask DEFAULT_MASK and maximum
 * value length n. One WhitelistMasker per whitelist entry follows. The static block must fill both
 * lists before the Desensitizer is built from them. Lines that start with the configured ignore
 * prefix bypass masking.
 */
package com.huawei.us.common.log.tools;

import com.huawei.us.common.log.desensitiser.Desensitizer;
import com.huawei.us.common.log.desensitiser.masker.Masker;
import com.huawei.us.common.log.desensitiser.masker.ValueMasker;
import com.huawei.us.common.log.desensitiser.masker.WhitelistMasker;
import com.huawei.us.common.resource.SystemConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * SensitiveFilterACTools
 *
 */
public class SensitiveFilterACTools {

    /**
     * Declared above the static block because static initializers run in textual order, and
     * createValueMasker reads this value during that block.
     */
    private static final String DEFAULT_MASK = SystemConfigUtil.getStringValueByName("ac.sensitive.replacement",
            "*****#*#*****");

    /**
     * Holds value maskers first, then whitelist maskers, in configuration order; only
     * setMaskerList adds to it.
     */
    private static final List<Masker> MASKER_LIST = new ArrayList<Masker>();

    private static final List<String> SENSITIVE_SEPARATORS = new ArrayList<String>();

    private static final String SENSITIVE_IGNORE_PREFIX;

    private static final Desensitizer DESENSITIZER;

    static {
        // The default is a single group, so every listed key gets a ValueMasker with a maximum
        // value length of 20.
        String sensitiveList = SystemConfigUtil.getStringValueByName("ac.sensitive.field.list.regexp",
                "(session|decrypt|mima|sharekey|checkpwd|crypto|cardno|PINNUMBER|encrypt|register|secret|passwd|"
                        + "password|udaConnection|udaUserPasswd|uupd|credential|zookeeperAuthInfo|TLS|zookeeperAuthInfoNoTime|auth|"
                        + "token|pwd|dec|enc|pswd|pin|sms|email|mail|personal|"
                        + "phonenumber|PhoneNum|Location|cookie|GPS|Phone|" + "latitude|longitude|aes|cbc|ebc|MD5|SHA1|RSA|DESKeySpec|HMAC|"
                        + "CNY|USD|DSA|DES|base64|IMEI|MEID|IMSI|" + "admin|suites|administrator|authenticationcode|caInfo|deviceId|" + "deviceName|fixation|ftpid|ftppass|ftppasswd|ftppassword|ftpuser|"
                        + "imapuser|loginId|loginname|mac|pass|passcode|privilege|profileId|root|sharecode|subscriberId|superuser|tgt|sysadmin|"
                        + "uid|verfiycode|sshusr|msisdn|ticket|version){20}");

        String whiteList = SystemConfigUtil.getStringValueByName("ac.sensitive.field.white.list",
                "");
        // An empty default disables the prefix bypass, because filterSensitiveMsg checks
        // isNotEmpty first.
        SENSITIVE_IGNORE_PREFIX = SystemConfigUtil.getStringValueByName("log.sensitive.ignore.prefix", "");
        // 设置敏感字段和最大的脱敏掩盖长度
        setMaskerList(sensitiveList, whiteList);
        // 设置分隔字段
        String sensitiveSeparatorList = SystemConfigUtil.getStringValueByName("ac.sensitive.field.separator.list",
                "");
        // Separators must be in place before the Desensitizer below is constructed from
        // SENSITIVE_SEPARATORS.
        setSeparatorList(sensitiveSeparatorList);
        //日志脱敏工具初始化
        DESENSITIZER = new Desensitizer(MASKER_LIST, SENSITIVE_SEPARATORS);
    }

    // 创建ValueMasker到集合
    public static ArrayList<ValueMasker> createValueMasker(String[] sensitiveArr , int len) {
        ArrayList<ValueMasker> valueMaskers = new ArrayList<ValueMasker>();
        // Every key in a group shares that group's length; for example, keys pwd and pin with len
        // 8 give two ValueMaskers of length 8.
        for (String key : sensitiveArr) {
            valueMaskers.add(new ValueMasker(key, DEFAULT_MASK, len));
        }
        return valueMaskers;
    }

    // 设置敏感字段脱敏掩盖长度
    private static void setMaskerList(String sensitiveList, String whiteList) {
        //should filter the log by sensitive-list
        String[] sensitiveListArr = sensitiveList.split("}");
        // A group with no "){" or with a non-numeric length throws here, and because this runs in
        // the static block, the class then fails to initialize.
        for (String sensitive : sensitiveListArr) {
            // Example: the entry "(pwd|pin){8", whose closing brace the split on } already
            // removed, splits on "){" into "(pwd|pin" and "8". substring(1) drops the leading "("
            // to leave "pwd|pin", and the next lines split that into keys and parse 8.
            String sensitiveKey = sensitive.split("\\)\\{")[0].substring(1);
            String[] sensitiveArr = sensitiveKey.split("\\|");
            // 屏蔽长度
            int len = Integer.parseInt(sensitive.split("\\)\\{")[1]);
            MASKER_LIST.addAll(createValueMasker(sensitiveArr, len));
        }

        // Whitelist entries are split on "|" and appended after all value maskers.
        if (StringUtils.isNotEmpty(whiteList)) {
            String[] whiteListArr = whiteList.split("\\|");
            for (String sensitive : whiteListArr) {
                MASKER_LIST.add(new WhitelistMasker(sensitive));
            }
        }
    }

    // 设置日志敏感字段分隔符
    private static void setSeparatorList(String sensitiveSeparatorList) {
        if (StringUtils.isEmpty(sensitiveSeparatorList)) {
            return;
        }
        String[] separators = sensitiveSeparatorList.split("\\|");
        // A setting made only of "|" characters splits to an empty array, because split drops
        // trailing empty strings.
        if (separators.length > 0) {
            SENSITIVE_SEPARATORS.addAll(Arrays.asList(separators));
        }
    }
    
    /**
     * desensitize 脱敏日志信息
     * @param szLog 待脱敏日志
     * @return 脱敏后日志
     */
    public static String filterSensitiveMsg(String szLog) {
        // 如果有日志前缀，则无条件不过滤
        if (StringUtils.isNotEmpty(SENSITIVE_IGNORE_PREFIX) && szLog != null && szLog.startsWith(SENSITIVE_IGNORE_PREFIX)) {
            // The prefix match is case-sensitive; a null log skips this check and goes straight to
            // the Desensitizer.
            return szLog;
        }
        return DESENSITIZER.desensitize(szLog);
    }

}
