/*
 * Holds the gpfdist endpoints known to this service in a list and hands them out round-robin.
 * Entries arrive from two sides: the local GpfDistManger through the listener callbacks this class
 * registers for in its constructor, and peers through registerGpfdistInfos over RPC. Every method
 * locks the list, so callbacks, RPC calls and requests can run on different threads.
 */
package com.dornemex.bos.qing.dpp.gpfdist;

import com.dornemex.bos.qing.dpp.common.annotations.SingletonServiceConf;
import com.dornemex.bos.qing.dpp.common.gpfdist.GpfDistInfo;
import com.dornemex.bos.qing.dpp.common.gpfdist.IGpfDistResourceService;
import com.dornemex.bos.qing.dpp.common.types.ServiceLocation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * 管理服务上的gpfdist资源
 *
 */
@SingletonServiceConf(interfaceClass = IGpfDistResourceService.class, locations = {ServiceLocation.GPFDIST})
public class GpfDistResources implements IGpfDistResourceService, IGpfDistListener {
    // The list order is the round-robin order; requestOneGpfdist rotates the head to the tail.
    private LinkedList<GpfDistInfo> gpfDistInfos = new LinkedList<>();

    public GpfDistResources() {
        GpfDistManger.getInstance().registerGpfListener(this);
    }

    /**
     * 返回一个gpfdist的服务信息
     */
    @Override
    public GpfDistInfo requestOneGpfdist() {
        synchronized (gpfDistInfos) {
            // E.g. with [A, B, C] the call returns A and leaves [B, C, A]; an empty list gives
            // null.
            GpfDistInfo gpfDistInfo = gpfDistInfos.pollFirst();
            if (null != gpfDistInfo) {
                gpfDistInfos.addLast(gpfDistInfo);
                return gpfDistInfo;
            }
        }
        return null;
    }

    @Override
    public int getGpfDistCount() {
        synchronized (gpfDistInfos) {
            return gpfDistInfos.size();
        }
    }

    @Override
    public void registerGpfdistInfos(Set<GpfDistInfo> alived, Set<GpfDistInfo> dead) {
        synchronized (gpfDistInfos) {
            Set<GpfDistInfo> currentAliveGpfs = new HashSet<>(5);
            // 移除已死的节点
            for (Iterator<GpfDistInfo> it = gpfDistInfos.iterator(); it.hasNext(); ) {
                GpfDistInfo gpfDistInfo = it.next();
                if (dead.contains(gpfDistInfo)) {
                    it.remove();
                } else {
                    currentAliveGpfs.add(gpfDistInfo);
                }
            }
            // 添加已经活着的节点
            for (GpfDistInfo gpf : alived) {
                if (!currentAliveGpfs.contains(gpf)) {
                    gpfDistInfos.addLast(gpf);
                }
            }
        }
    }

    @Override
    public void onGpfDistAlive(String ip, int port, int id) {
        synchronized (gpfDistInfos) {
            boolean exists = false;
            for (GpfDistInfo gpfDistInfo : gpfDistInfos) {
                // An existing entry with the same IP and port is kept even if its id differs.
                if (gpfDistInfo.isMe(ip, port)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                // 加入到链表中
                CommonLog.info("new alive gpfdist ,ip:" + ip + ",port:" + port);
                gpfDistInfos.addLast(new GpfDistInfo(ip, port, id));
            }
        }
    }

    @Override
    public void onGpfDistDead(String ip, int port) {
        synchronized (gpfDistInfos) {
            for (Iterator<GpfDistInfo> it = gpfDistInfos.iterator(); it.hasNext(); ) {
                GpfDistInfo gpfDistInfo = it.next();
                if (gpfDistInfo.isMe(ip, port)) {
                    CommonLog.warn("remove gpfdist info from current resouces,ip:" + ip + ",port:" + port);
                    it.remove();
                    // Removes only the first entry matching this IP and port.
                    break;
                }
            }
        }
    }

    @Override
    public void onHostNotAlive(String ip) {
        synchronized (gpfDistInfos) {
            // Removes every entry of the host, whatever its port.
            for (Iterator<GpfDistInfo> it = gpfDistInfos.iterator(); it.hasNext(); ) {
                GpfDistInfo gpfDistInfo = it.next();
                if (gpfDistInfo.getIp().equals(ip)) {
                    CommonLog.warn("remove gpfdist info from current resouces,ip:" + ip + ",port:" + gpfDistInfo.getPort());
                    it.remove();
                }
            }
        }
    }
}
