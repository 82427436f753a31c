package com.dornemex.bos.qing.dpp.common.gpfdist;

import java.io.Serializable;
import java.util.Objects;

/**
 * One gpfdist instance of a host, as handed out to callers and sent to peer hosts. Two infos are
 * the same instance when ip and port match; the id of a restarted instance may differ.
 */
public class GpfDistInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String ip;
    private final int port;
    private final int id;

    public GpfDistInfo(String ip, int port, int id) {
        this.ip = ip;
        this.port = port;
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isMe(String ip, int port) {
        return this.port == port && Objects.equals(this.ip, ip);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GpfDistInfo && ((GpfDistInfo) o).isMe(ip, port);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, port);
    }
}
