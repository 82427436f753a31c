/*
 * Creates a ZooKeeper root path through Curator when the configured root ACL mode is "OPEN", in
 * any letter case. Other modes, a null client, or a null, empty or "/" root leave ZooKeeper
 * untouched.
 */
package com.huawei.flink.runtime.util;

import java.util.concurrent.Callable;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.shaded.curator5.org.apache.curator.RetryLoop;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.CuratorFramework;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.imps.DefaultACLProvider;
import org.apache.flink.shaded.curator5.org.apache.curator.utils.ZKPaths;
import org.apache.flink.shaded.guava31.com.google.common.base.Strings;

public class ZKUtils {
    public static void setRootACL(Configuration configuration, final CuratorFramework cf, final String root) throws Exception {
        if (cf == null || Strings.isNullOrEmpty(root) || root.equals("/")) {
            return;
        }

        // Curator paths must be absolute, so a relative root such as "flink" becomes "/flink".
        final String path = root.startsWith("/") ? root : "/" + root;
        // The option defaults to "creator", so unless it is set to "OPEN" nothing is created.
        if (configuration.getString(SecurityOptions.ZOOKEEPER_ROOT_ACL).equalsIgnoreCase("OPEN")) {
            // The existence check runs once, outside the retry loop. Only the creation is handed
            // to RetryLoop, which calls it again on retryable connection errors under the client's
            // retry policy.
            if (cf.getZookeeperClient().getZooKeeper().exists(path, false) == null) {
                RetryLoop.callWithRetry(cf.getZookeeperClient(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The first true makes the last node of the path be created, not just its
                        // missing parents.
                        ZKPaths.mkdirs(
                                cf.getZookeeperClient().getZooKeeper(),
                                path,
                                true,
                                new DefaultACLProvider(),
                                true);
                        return null;
                    }
                });
            }
        }
    }
}
