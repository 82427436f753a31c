package com.dornemex.bos.qing.common.distribute.zk;

import java.nio.charset.StandardCharsets;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * Curator clients for ZooKeeper urls of the form
 * {@code [zookeeper://]host:port[,host:port...][/chroot][?user=U&password=P]}. A password is passed
 * through the decoder set here and used, with the user, as digest authentication.
 */
public final class ZKClientHelper {
    private static volatile ZKPwdDecoder pwdDecoder = encodedPwd -> encodedPwd;

    private ZKClientHelper() {
    }

    public static void setPwdDecoder(ZKPwdDecoder decoder) {
        pwdDecoder = decoder;
    }

    /**
     * A started client for the url.
     */
    public static CuratorFramework getCuratorFramework(String url) {
        String connect = url.startsWith("zookeeper://") ? url.substring("zookeeper://".length()) : url;
        String user = null;
        String password = null;
        int query = connect.indexOf('?');
        if (query > -1) {
            // A parameter without '=' gets an empty value, other names are ignored, and a repeated
            // name keeps its last value. For example, "h:1/app?user=u&password=p" leaves the
            // connect string "h:1/app".
            for (String param : connect.substring(query + 1).split("&")) {
                int eq = param.indexOf('=');
                String name = eq > -1 ? param.substring(0, eq) : param;
                String value = eq > -1 ? param.substring(eq + 1) : "";
                if ("user".equals(name)) {
                    user = value;
                } else if ("password".equals(name)) {
                    password = value;
                }
            }
            connect = connect.substring(0, query);
        }
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
                .connectString(connect)
                .retryPolicy(new ExponentialBackoffRetry(1000, 3));
        // Digest authorization is added only when both user and password were given.
        if (user != null && password != null) {
            String auth = user + ":" + pwdDecoder.decodePwd(password);
            builder.authorization("digest", auth.getBytes(StandardCharsets.UTF_8));
        }
        CuratorFramework client = builder.build();
        // The client is started before it is returned, so the caller holds a running client and
        // closes it when done.
        client.start();
        return client;
    }
}
