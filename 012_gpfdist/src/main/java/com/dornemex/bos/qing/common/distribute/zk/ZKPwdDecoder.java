package com.dornemex.bos.qing.common.distribute.zk;

/**
 * Turns the password carried in a ZooKeeper url into the plain one.
 */
public interface ZKPwdDecoder {
    String decodePwd(String encodedPwd);
}
