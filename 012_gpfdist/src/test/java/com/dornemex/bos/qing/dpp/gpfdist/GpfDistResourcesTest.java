package com.dornemex.bos.qing.dpp.gpfdist;

import com.dornemex.bos.qing.dpp.common.gpfdist.GpfDistInfo;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * J3: the resource service hands out the known instances in turn; instances are one by ip and
 * port, and leave when dead or when their host goes.
 */
class GpfDistResourcesTest {

    @Test
    void handsOutInstancesInTurn() {
        GpfDistResources resources = new GpfDistResources();
        assertNull(resources.requestOneGpfdist());
        resources.onGpfDistAlive("10.0.0.1", 8000, 1);
        resources.onGpfDistAlive("10.0.0.1", 8001, 2);
        resources.registerGpfdistInfos(Set.of(new GpfDistInfo("10.0.0.2", 8000, 1)), Set.of());
        resources.onGpfDistAlive("10.0.0.1", 8000, 3);
        assertEquals(List.of("10.0.0.1:8000", "10.0.0.1:8001", "10.0.0.2:8000", "10.0.0.1:8000"), take(resources, 4));
    }

    @Test
    void registersAndRemovesByIpAndPort() {
        GpfDistResources resources = new GpfDistResources();
        resources.onGpfDistAlive("10.0.0.1", 8000, 1);
        resources.onGpfDistAlive("10.0.0.1", 8001, 2);
        resources.onGpfDistAlive("10.0.0.2", 8000, 1);
        // A host's full lists: the known alive one (another id) stays once, the dead one goes.
        resources.registerGpfdistInfos(Set.of(new GpfDistInfo("10.0.0.1", 8000, 7), new GpfDistInfo("10.0.0.3", 8000, 1)),
                Set.of(new GpfDistInfo("10.0.0.1", 8001, 2)));
        assertEquals(List.of("10.0.0.1:8000", "10.0.0.2:8000", "10.0.0.3:8000"), take(resources, 3));

        resources.onGpfDistDead("10.0.0.2", 8000);
        resources.onGpfDistDead("10.0.0.2", 8000);
        resources.onHostNotAlive("10.0.0.1");
        assertEquals(1, resources.getGpfDistCount());
        assertEquals(List.of("10.0.0.3:8000"), take(resources, 1));
    }

    private static List<String> take(GpfDistResources resources, int count) {
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            GpfDistInfo info = resources.requestOneGpfdist();
            taken.add(info.getIp() + ":" + info.getPort());
        }
        return taken;
    }
}
