/*
 * Checks PartitionConditionParser.filter on partitions listed from a table on the service started
 * by OdpsServiceStandIn, and also checks getMaxNumFromSpec. Five partitions, two of them ".done"
 * flags, are created once and fetched through the ODPS client. filter() hands the parser a copy of
 * that list with the given conditions and returns the matching specs as strings.
 */
package com.alibaba.ververica.connectors.odps.util;

import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.Partition;
import org.apache.flink.shaded.odps.com.aliyun.odps.account.AliyunAccount;
import org.apache.flink.table.api.TableException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import standin.odps.OdpsServiceStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J9: partition conditions (max_pt, max_pt_with_done, max_two_pt, regex) over a table's partitions. */
class PartitionConditionParserTest {

    private static OdpsServiceStandIn odps;
    private static List<Partition> partitions;

    @BeforeAll
    static void listPartitions() throws Exception {
        odps = OdpsServiceStandIn.start();
        odps.createTable("p1", "t", "id BIGINT", "region STRING, ds STRING");
        for (String p : new String[] {"region=a,ds=1", "region=a,ds=2", "region=a,ds=1.done",
                "region=b,ds=3", "region=b,ds=3.done"}) {
            odps.addPartition("p1", "t", p);
        }
        // The client points at the service's endpoint with project p1, so getPartitions returns
        // the five specs added above.
        Odps client = new Odps(new AliyunAccount("ak", "sk"));
        client.setEndpoint(odps.getEndpoint());
        client.setDefaultProject("p1");
        partitions = client.tables().get("p1", "t").getPartitions();
    }

    @AfterAll
    static void stop() {
        odps.close();
    }

    private static List<String> filter(String... conditions) {
        // A fresh copy on each call keeps the shared list unchanged even if the parser modifies
        // its argument.
        return PartitionConditionParser.filter(new ArrayList<>(partitions), List.of(conditions));
    }

    @Test
    void keywordsAndPatternsPickTheirPartitions() {
        // Over the whole table the highest spec is region=b,ds=3; the .done flags are not chosen.
        assertEquals(List.of("region=b,ds=3"), filter("max_pt()"));
        assertEquals(List.of("region=a,ds=2"), filter("region=a,ds=max_pt()"));
        // the newest partition of region a with a .done flag beside it
        assertEquals(List.of("region=a,ds=1"), filter("region=a,ds=max_pt_with_done()"));
        // max_two_pt() keeps the two highest specs, .done flags skipped, in ascending order
        assertEquals(List.of("region=a,ds=2", "region=b,ds=3"), filter("max_two_pt()"));
        // patterns never match .done flags; two conditions give the union in table order
        assertEquals(List.of("region=a,ds=1", "region=a,ds=2"), filter("region=a,*"));
        assertEquals(List.of("region=a,ds=1", "region=b,ds=3"), filter("regex:.*ds=1", "region=b,*"));
        // With no condition, all five partitions come back, including both .done flags.
        assertEquals(5, filter().size());
    }

    @Test
    void malformedMaxPtConditionsAreRejected() {
        // max_pt() on the third of three levels is rejected, and so is a max_pt() written without
        // a key.
        assertThrows(TableException.class, () -> filter("a=1,b=2,ds=max_pt()"));
        assertThrows(TableException.class, () -> filter("region=a,max_pt()"));
        // The result is 1 when max_pt() is the only level and 0 when it follows a fixed level.
        assertEquals(1, PartitionConditionParser.getMaxNumFromSpec("ds=max_pt()"));
        assertEquals(0, PartitionConditionParser.getMaxNumFromSpec("region=a,ds=max_pt()"));
    }
}
