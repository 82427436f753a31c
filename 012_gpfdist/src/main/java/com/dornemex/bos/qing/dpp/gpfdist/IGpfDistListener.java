/*
 * Callbacks through which GpfDistManger reports gpfdist instances and hosts appearing and
 * disappearing.
 */
package com.dornemex.bos.qing.dpp.gpfdist;

public interface IGpfDistListener {
    void onGpfDistAlive(String ip, int port, int id);

    void onGpfDistDead(String ip, int port);

    /**
     * 当某个ip不活跃时调用
     */
    void onHostNotAlive(String ip);
}
