package com.dornemex.bos.qing.dpp.gpfdist;

import com.dornemex.bos.qing.common.distribute.zk.ZKClientHelper;
import com.dornemex.bos.qing.dpp.common.gpfdist.GpfDistInfo;
import com.dornemex.bos.qing.dpp.common.gpfdist.IGpfDistResourceService;
import com.dornemex.bos.qing.dpp.rpc.client.RpcClientPool;
import com.dornemex.bos.qing.dpp.rpc.exception.RpcServerUnConnectableException;
import com.dornemex.bos.qing.dpp.rpc.model.RpcInvocationReq;
import com.dornemex.bos.qing.dpp.rpc.server.RpcServer;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.CreateMode;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;

import static com.dornemex.bos.qing.dpp.gpfdist.GpfDistBootStrapTest.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J2: the manager registers its host in ZooKeeper, pushes its instances to the peers found there
 * over RPC (the peer's RPC server on 127.0.0.2), and drops a peer's instances when its node goes.
 */
class GpfDistMangerTest {
    private static final String HOSTS = "/qing/data-warehouse/gpfdists/";

    @Test
    void exportsTheHostAndExchangesInstancesWithPeers() throws Exception {
        int rpcPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"))) {
            rpcPort = socket.getLocalPort();
        }
        try (TestingServer zk = new TestingServer();
             RpcServer peerServer = new RpcServer("127.0.0.2", rpcPort);
             CuratorFramework peerZk = ZKClientHelper.getCuratorFramework(zk.getConnectString())) {
            System.setProperty("mutex.zk.url", zk.getConnectString());
            // This node's name is a suffix of the peer's IP; the peer is still a peer.
            System.setProperty("java.rmi.server.hostname", "27.0.0.2");
            System.setProperty("qing.dpp.rpc.local.server.bind.port", String.valueOf(rpcPort));
            GpfDistResources peer = new GpfDistResources();
            peerServer.register(IGpfDistResourceService.class, peer);
            peerServer.start();
            GpfDistResources local = new GpfDistResources();
            GpfDistManger manager = GpfDistManger.getInstance();

            manager.exportAndWatch();
            assertNotNull(peerZk.checkExists().forPath(HOSTS + "27.0.0.2"));
            // 127.0.0.3 answers no RPC: the push to it fails, the peer still gets its own.
            peerZk.create().withMode(CreateMode.EPHEMERAL).forPath(HOSTS + "127.0.0.3");
            peerZk.create().withMode(CreateMode.EPHEMERAL).forPath(HOSTS + "127.0.0.2");
            manager.addAliveGpfDist(new GpfDist(18000));
            await(() -> peer.getGpfDistCount() == 1, 20);
            assertTrue(peer.requestOneGpfdist().isMe("27.0.0.2", 18000));

            // What the peer's manager pushes here; its instances go when its node goes.
            local.registerGpfdistInfos(Set.of(new GpfDistInfo("127.0.0.2", 18000, 1)), Set.of());
            await(() -> local.getGpfDistCount() == 2, 1);
            peerZk.delete().forPath(HOSTS + "127.0.0.2");
            peerZk.delete().forPath(HOSTS + "127.0.0.3");
            await(() -> local.getGpfDistCount() == 1, 10);
            assertTrue(local.requestOneGpfdist().isMe("27.0.0.2", 18000));

            // The peer's server reads no class outside the protocol: the call is refused unread.
            RpcInvocationReq req = new RpcInvocationReq();
            req.setServiceRefId(IGpfDistResourceService.class.getName());
            req.setMethod("registerGpfdistInfos");
            req.setArguments(new Object[]{new Probe(), Set.of()});
            assertThrows(RpcServerUnConnectableException.class,
                    () -> RpcClientPool.getInstance().borrowClient("127.0.0.2", rpcPort).sendReq(req, 5000L));
            assertFalse(Probe.read);
        }
    }

    /** A class of no service's interface; it notes being read. */
    static class Probe implements Serializable {
        static volatile boolean read;

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            read = true;
        }
    }
}
