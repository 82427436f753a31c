/*
 * String codes that identify which regional vehicle protocol a vehicle uses. The 809 codes are
 * separate values of their own.
 */
package com.zw.streaming.entity.adas;

/**
 * 车辆协议类型字典
 *
 */
public class ProtocolType {
    /**
     * The codes are strings, so callers must compare them as strings, for example with equals
     * against "1", and not numerically.
     */
    public final static String HEI_PROTOCOL = "1";
    public final static String SI_CHUAN_PROTOCOL = "12";
    public final static String JI_PROTOCOL = "13";
    public final static String GUANG_XI_PROTOCOL = "14";
    public final static String JIANG_SU_PROTOCOL = "15";
    public final static String ZHE_JIANG_PROTOCOL = "16";
    public final static String JI_LIN_PROTOCOL = "17";
    public final static String SHANG_XI_PROTOCOL = "18";
    //四川809协议
    public static final String SI_CHUAN_809_PROTOCOL = "2301";
    //吉809协议
    public static final String JI_809_PROTOCOL = "3";
    //广西809协议
    public static final String GUANG_XI_809_PROTOCOL = "2001";
}
