package com.dornemex.bos.qing.dpp.common.gpfdist;

import java.util.Set;

/**
 * The gpfdist instances known to a service node. Peer hosts call registerGpfdistInfos over RPC.
 */
public interface IGpfDistResourceService {
    /**
     * One instance, in turn; null when none is known.
     */
    GpfDistInfo requestOneGpfdist();

    int getGpfDistCount();

    /**
     * Takes a host's full lists: drops the dead ones, adds the alive ones not yet known.
     */
    void registerGpfdistInfos(Set<GpfDistInfo> alived, Set<GpfDistInfo> dead);
}
