/*
 * Singleton that tracks this host's gpfdist instances and shares them with other hosts.
 * exportAndWatch registers the local IP as an ephemeral ZooKeeper node under
 * /qing/data-warehouse/gpfdists and keeps a TreeCache on that path to maintain the set of other
 * hosts, telling the listener when one disappears. GpfDist reports dead ports through
 * addDeadGpfdist, which moves the instance from the alive set to the dead set. A task every 10
 * seconds reruns dead instances and moves those that come up back. Another task every 5 seconds
 * sends the alive and dead lists to every other host as an RPC call to registerGpfdistInfos; until
 * exportAndWatch has filled the host set, it sends nothing.
 */
package com.dornemex.bos.qing.dpp.gpfdist;

import com.dornemex.bos.qing.common.distribute.zk.ZKClientHelper;
import com.dornemex.bos.qing.common.distribute.zk.ZKPwdDecoder;
import com.dornemex.bos.qing.dpp.common.gpfdist.GpfDistInfo;
import com.dornemex.bos.qing.dpp.common.gpfdist.IGpfDistResourceService;
import com.dornemex.bos.qing.dpp.common.options.QDppOptions;
import com.dornemex.bos.qing.dpp.rpc.client.RpcClient;
import com.dornemex.bos.qing.dpp.rpc.client.RpcClientPool;
import com.dornemex.bos.qing.dpp.rpc.exception.RpcServerUnConnectableException;
import com.dornemex.bos.qing.dpp.rpc.model.RpcInvocationReq;
import com.dornemex.bos.qing.dpp.rpc.model.RpcInvocationResp;
import com.dornemex.bos.qing.util.NetUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.encrypt.Encrypters;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.framework.recipes.cache.TreeCacheEvent;
import org.apache.curator.framework.recipes.cache.TreeCacheListener;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;

public class GpfDistManger {
    /**
     * Guarded by synchronizing on the set itself; it is written by the bootstrap thread, the
     * recovery task and AliveChecker threads.
     */
    private Set<GpfDist> allAliveGpfDists;
    private static final GpfDistManger instance = new GpfDistManger();
    private CuratorFramework cf = null;
    /**
     * A synchronized wrapper because TreeCache events change it while the register task reads it;
     * the register task still locks it explicitly, since iterating a synchronized set requires
     * holding its lock.
     */
    private Set<String> otherGpfdistHosts;
    private String localIp;
    private TreeCache cache;
    private String qingGpfDistPath;
    /**
     * Holds a single listener; a later registerGpfListener call replaces the earlier one, and null
     * means events are not forwarded.
     */
    private IGpfDistListener gpfDistListener;
    private Set<GpfDist> deadGpfdists;
    /**
     * One thread runs both periodic tasks, so a slow restart in recovery delays registration and
     * the other way round.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private GpfDistManger() {
        otherGpfdistHosts = Collections.synchronizedSet(new HashSet<>(3));
        allAliveGpfDists = new HashSet<>(2);
        deadGpfdists = new HashSet<>(5);
        scheduler.scheduleAtFixedRate(new DeadGpfdistRecoverage(), 1000, 10000, TimeUnit.MILLISECONDS);
        scheduler.scheduleAtFixedRate(new GpfResourceRegister(), 1000, 5000, TimeUnit.MILLISECONDS);
    }

    public static GpfDistManger getInstance() {
        return instance;
    }

    public void registerGpfListener(IGpfDistListener distListener) {
        this.gpfDistListener = distListener;
    }

    /**
     * 导出,并且监听其他gpfdist服务发生的变化
     *
     * @throws Exception
     */
    public void exportAndWatch() throws Exception {
        // ZKClientHelper uses this decoder to turn the encoded ZooKeeper password into plain form
        // with Encrypters.
        ZKClientHelper.setPwdDecoder(new ZKPwdDecoder() {
            @Override
            public String decodePwd(String encodedPwd) {
                return Encrypters.decode(encodedPwd);
            }
        });
        // Uses mutex.zk.url when set, otherwise configUrl.
        String zkUrl = System.getProperty("mutex.zk.url", System.getProperty("configUrl"));
        cf = ZKClientHelper.getCuratorFramework(zkUrl);
        qingGpfDistPath = "/qing/data-warehouse/gpfdists";
        // 获取对应的ip，创建对应的zookeeper path，已存在则忽略
        createIgnoreExist(qingGpfDistPath, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        localIp = getLocalIp();
        CommonLog.info("gpfdist local host ip:" + localIp);
        // Ephemeral, so ZooKeeper deletes the node when this session ends and other hosts receive
        // NODE_REMOVED for this IP.
        createIgnoreExist(qingGpfDistPath + "/" + localIp, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
        // An expired session takes the ephemeral node with it, so the node is recreated on every
        // reconnect; if it still exists it is left as is.
        cf.getConnectionStateListenable().addListener(new ConnectionStateListener() {
            @Override
            public void stateChanged(CuratorFramework client, ConnectionState newState) {
                if (newState == ConnectionState.RECONNECTED) {
                    try {
                        createIgnoreExist(qingGpfDistPath + "/" + localIp, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
                    } catch (Exception e) {
                        CommonLog.error("recreate gpfdist node failed", e);
                    }
                }
            }
        });
        cache = new TreeCache(cf, qingGpfDistPath);
        cache.getListenable().addListener(createTreeListener());
        // The listener is added before start so that the INITIALIZED event, and NODE_ADDED events
        // for nodes already present, are not missed.
        cache.start();
    }

    private TreeCacheListener createTreeListener() {
        return new TreeCacheListener() {
            @Override
            public void childEvent(CuratorFramework curatorFramework, TreeCacheEvent treeCacheEvent) throws Exception {
                switch (treeCacheEvent.getType()) {
                    case NODE_ADDED:
                        // 添加相应的gpfdist ip到列表
                        String newIp = getIpFromNodePath(treeCacheEvent.getData());
                        // getIpFromNodePath returns empty for the root and for this host's own
                        // node, so both are skipped.
                        if (!newIp.isEmpty() && !newIp.equals(localIp)) {
                            // 其他的服务gpfdist
                            otherGpfdistHosts.add(newIp);
                        }
                        break;
                    case NODE_REMOVED:
                        // 从列表中移除相应的ip
                        String removedIp = getIpFromNodePath(treeCacheEvent.getData());
                        // Removing another host's node drops that host and tells the listener,
                        // which then removes every gpfdist entry with that IP.
                        if (!removedIp.isEmpty()) {
                            CommonLog.warn("remove gpfdist ip:" + removedIp);
                            otherGpfdistHosts.remove(removedIp);
                            if (null != gpfDistListener) {
                                gpfDistListener.onHostNotAlive(removedIp);
                            }
                        }
                        break;
                    case INITIALIZED:
                        // 读取其他节点的ip列表
                        Set<String> otherIps = readOtherServerIps();
                        otherGpfdistHosts.addAll(otherIps);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 读取除去本地服务外的其他所有服务ip
     */
    private Set<String> readOtherServerIps() {
        // A null map, returned when the path is not in the cache, yields an empty set.
        Map<String, ChildData> childDataMap = cache.getCurrentChildren(qingGpfDistPath);
        Set<String> serverIps = new HashSet<>(3);
        if (null != childDataMap) {
            for (ChildData childData : childDataMap.values()) {
                String ip = getIpFromNodePath(childData);
                if (!ip.isEmpty() && !ip.equals(localIp)) {
                    serverIps.add(ip);
                }
            }
        }
        return serverIps;
    }

    /**
     * Returns the last path segment, e.g. /qing/data-warehouse/gpfdists/<ip> gives <ip>. It
     * returns "" for the root, for the local IP's node, or for a trailing slash.
     */
    private String getIpFromNodePath(ChildData data) {
        String nodePath = data.getPath();
        if (nodePath.equals(qingGpfDistPath + "/" + localIp)) {
            return "";
        }
        if (nodePath.equals(qingGpfDistPath)) {
            return "";
        }
        int lastPathSeperatorIndex = nodePath.lastIndexOf("/");
        // E.g. "/a/b" gives "b"; for "/a/" the slash is the last character, its index equals
        // length minus 1, and "" is returned.
        if (lastPathSeperatorIndex > -1 && lastPathSeperatorIndex < nodePath.length() - 1) {
            return nodePath.substring(lastPathSeperatorIndex + 1);
        } else {
            return "";
        }
    }

    private String getLocalIp() {
        // java.rmi.server.hostname wins when it is not blank; otherwise the address comes from
        // NetUtil.
        String localIp = SystemPropertyUtil.getString("java.rmi.server.hostname");
        if (StringUtils.isBlank(localIp)) {
            // 要去获取一下
            localIp = NetUtil.getLocalHostIp();
        }
        return localIp;
    }

    /**
     * Creates missing parents too and returns the created path; if the node already exists it
     * returns null instead of throwing, while other ZooKeeper errors propagate.
     */
    public String createIgnoreExist(String path,
                                    byte[] data,
                                    List<ACL> acl,
                                    CreateMode createMode) throws Exception {
        try {
            return cf.create().creatingParentsIfNeeded().withMode(createMode).withACL(acl).forPath(path,
                    data);
        } catch (KeeperException.NodeExistsException e) {
            // ignore
        }
        return null;
    }

    /**
     * Called from AliveChecker threads. Only an instance currently in the alive set is moved, so a
     * repeated report for the same port does nothing; the listener is called after the alive-set
     * lock is released.
     */
    public void addDeadGpfdist(int port) {
        GpfDist gpfDist = null;
        synchronized (allAliveGpfDists) {
            for (Iterator<GpfDist> it = allAliveGpfDists.iterator(); it.hasNext(); ) {
                GpfDist current = it.next();
                if (current.getPort() == port) {
                    CommonLog.warn("gpfdist service instance is dead on port:" + port);
                    it.remove();
                    gpfDist = current;
                    break;
                }
            }
        }
        if (null != gpfDist) {
            if (null != gpfDistListener) {
                gpfDistListener.onGpfDistDead(localIp, port);
            }
            synchronized (deadGpfdists) {
                deadGpfdists.add(gpfDist);
            }
        }
    }

    /**
     * Re-adding an instance already in the set leaves one entry, since equality is by port and id;
     * the listener is told every time and skips entries it already has for that IP and port.
     */
    public void addAliveGpfDist(GpfDist gpfDist) {
        synchronized (allAliveGpfDists) {
            allAliveGpfDists.add(gpfDist);
        }
        if (null != gpfDistListener) {
            gpfDistListener.onGpfDistAlive(localIp, gpfDist.getPort(), gpfDist.getGpfDistId());
        }
    }

    /**
     * 定时复活不正常的gpfdist进程
     *
     */
    private class DeadGpfdistRecoverage implements Runnable {
        @Override
        public void run() {
            // Works on a snapshot, so restarts, each of which can block for more than 30 seconds,
            // do not hold the dead-set lock or block AliveChecker reports.
            Set<GpfDist> deadGpfdistSet = new HashSet<>();
            synchronized (deadGpfdists) {
                deadGpfdistSet.addAll(deadGpfdists);
            }
            Set<GpfDist> alived = new HashSet<>(3);
            for (GpfDist gpfDist : deadGpfdistSet) {
                CommonLog.info("begin restart dead gpfdist,port:" + gpfDist.getPort());
                // Running the same object keeps its id, so the restarted process reuses the same
                // data directory, log and output paths.
                gpfDist.run();
                if (gpfDist.isRunning()) {
                    addAliveGpfDist(gpfDist);
                    alived.add(gpfDist);
                }
            }
            synchronized (deadGpfdists) {
                // Only instances that came up are removed; the rest are retried on the next run
                // ten seconds later.
                deadGpfdists.removeAll(alived);
            }
        }
    }

    /**
     * 定时将本机的GpfDist信息注册到其他服务
     *
     */
    private class GpfResourceRegister implements Runnable {
        @Override
        public void run() {
            Set<String> otherHosts = new HashSet<>();
            synchronized (otherGpfdistHosts) {
                otherHosts.addAll(otherGpfdistHosts);
            }
            // A dead instance is reported in every round until it is restarted, so a peer that
            // missed one message still removes it later.
            Set<GpfDistInfo> alived = new HashSet<>(3);
            Set<GpfDistInfo> dead = new HashSet<>(3);
            synchronized (allAliveGpfDists) {
                allAliveGpfDists.forEach(gpfDist -> alived.add(new GpfDistInfo(localIp, gpfDist.getPort(), gpfDist.getGpfDistId())));
            }
            synchronized (deadGpfdists) {
                deadGpfdists.forEach(gpfDist -> dead.add(new GpfDistInfo(localIp, gpfDist.getPort(), gpfDist.getGpfDistId())));
            }
            for (String host : otherHosts) {
                RpcClient rpcClient = null;
                try {
                    // Each peer is reached on the configured local RPC port, the same port for
                    // every host.
                    rpcClient = RpcClientPool.getInstance().borrowClient(host, (Integer) QDppOptions.RPC_LOCAL_SERVER_BIND_PORT.getValue());
                    RpcInvocationReq req = new RpcInvocationReq();
                    req.setServiceRefId(IGpfDistResourceService.class.getName());
                    req.setMethod("registerGpfdistInfos");
                    req.setArguments(new Object[]{alived, dead});
                    // Waits up to 10 seconds per host, and hosts are contacted one after another.
                    RpcInvocationResp resp = rpcClient.sendReq(req, 10000L);
                    CommonLog.info("register gpf dist info to host:" + host + ",status:" + resp.getStatus() + ",errMsg:" + resp.getErrMsg());
                } catch (RpcServerUnConnectableException e) {
                    CommonLog.error("connect rpc server failed", e);
                } finally {
                    RpcClientPool.getInstance().returnClient(rpcClient);
                }
            }
        }
    }

}
