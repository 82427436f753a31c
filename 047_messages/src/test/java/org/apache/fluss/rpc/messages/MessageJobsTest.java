/*
 * Builds request and response messages with their setters, encodes them with toByteArray, parses
 * the bytes into fresh instances with parseFrom, and checks the parsed values. For several
 * messages it also checks that encoding the parsed copy gives the same bytes. Further tests cover
 * the required-field check on write and on parse, skipping of unknown fields, what is written
 * after clear and re-set calls, and records supplied as a memory segment or a file region.
 */
package org.apache.fluss.rpc.messages;

import org.apache.fluss.memory.MemorySegment;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The jobs of the wire messages: objects → bytes → equal objects, through the message API. */
class MessageJobsTest {

    @Test
    void dataPlaneMessagesRoundTripKeepingRecordBytes() {
        // 300 needs nine bits, which is more than the seven a single varint byte carries, so the
        // records' length prefix takes two bytes. The first and last bytes are marked so that a
        // lost or shifted byte at either end shows up.
        byte[] kvRecords = new byte[300]; // a length prefix of two varint bytes
        kvRecords[0] = 1;
        kvRecords[299] = 2;
        PutKvRequest putKv = new PutKvRequest().setAcks(-1).setTableId(42L).setTimeoutMs(30_000);
        putKv.addTargetColumn(2);
        putKv.addBucketsReq().setPartitionId(5L).setBucketId(3).setRecords(kvRecords);
        PutKvRequest putKvBack = new PutKvRequest();
        putKvBack.parseFrom(putKv.toByteArray());
        assertEquals(-1, putKvBack.getAcks());
        // Target columns form a repeated int field, and the getter returns them as a plain int
        // array.
        assertArrayEquals(new int[] {2}, putKvBack.getTargetColumns());
        PbPutKvReqForBucket kvBucket = putKvBack.getBucketsReqAt(0);
        assertEquals(5L, kvBucket.getPartitionId());
        assertArrayEquals(kvRecords, kvBucket.getRecords());
        // the parsed records are written again from the parsed buffer
        assertArrayEquals(putKv.toByteArray(), putKvBack.toByteArray());

        ProduceLogRequest produce = new ProduceLogRequest().setAcks(1).setTableId(42L).setTimeoutMs(100);
        produce.addBucketsReq().setBucketId(0).setRecords(new byte[] {9, 8, 7});
        ProduceLogRequest produceBack = new ProduceLogRequest();
        produceBack.parseFrom(produce.toByteArray());
        assertArrayEquals(new byte[] {9, 8, 7}, produceBack.getBucketsReqAt(0).getRecords());

        ProduceLogResponse produced = new ProduceLogResponse();
        // 1L << 40 is beyond the int range, so the base offset must go through the 64-bit varint
        // path to survive the round trip.
        produced.addBucketsResp().setBucketId(0).setBaseOffset(1L << 40);
        produced.addBucketsResp().setBucketId(1).setErrorCode(6).setErrorMessage("not leader");
        ProduceLogResponse producedBack = new ProduceLogResponse();
        producedBack.parseFrom(produced.toByteArray());
        assertEquals(1L << 40, producedBack.getBucketsRespAt(0).getBaseOffset());
        // Bucket 0 never set an error code, and the parsed copy reports it as absent rather than
        // as zero.
        assertFalse(producedBack.getBucketsRespAt(0).hasErrorCode());
        assertEquals("not leader", producedBack.getBucketsRespAt(1).getErrorMessage());

        LookupRequest lookup = new LookupRequest().setTableId(42L);
        PbLookupReqForBucket keys = lookup.addBucketsReq().setBucketId(3);
        keys.addKey(new byte[] {1, 2});
        // The empty key must still count as a second entry, which gives two keys in the parsed
        // copy, the second of length zero.
        keys.addKey(new byte[0]);
        LookupRequest lookupBack = new LookupRequest();
        lookupBack.parseFrom(lookup.toByteArray());
        PbLookupReqForBucket keysBack = lookupBack.getBucketsReqAt(0);
        assertEquals(2, keysBack.getKeysCount());
        assertArrayEquals(new byte[] {1, 2}, keysBack.getKeyAt(0));
        assertArrayEquals(new byte[0], keysBack.getKeyAt(1));
    }

    @Test
    void createPartitionRequestWithPartitionSpecRoundTrips() {
        CreatePartitionRequest request = new CreatePartitionRequest().setIgnoreIfNotExists(true);
        request.setTablePath().setDatabaseName("fluss").setTableName("orders");
        request.setPartitionSpec().addPartitionKeyValue().setKey("dt").setValue("2024-06-01");
        // "süd" is four UTF-8 bytes but three chars, so the length prefix has to count encoded
        // bytes for the value to parse back intact.
        request.getPartitionSpec().addPartitionKeyValue().setKey("region").setValue("süd");

        CreatePartitionRequest back = new CreatePartitionRequest();
        back.parseFrom(request.toByteArray());
        assertEquals("orders", back.getTablePath().getTableName());
        PbPartitionSpec spec = back.getPartitionSpec();
        assertEquals(2, spec.getPartitionKeyValuesCount());
        assertEquals("dt", spec.getPartitionKeyValueAt(0).getKey());
        assertEquals("süd", spec.getPartitionKeyValueAt(1).getValue());
        // Equal bytes show that nested messages and repeated entries are written again in the same
        // order and encoding.
        assertArrayEquals(request.toByteArray(), back.toByteArray());
    }

    @Test
    void adjustIsrRequestWithTableBucketsRoundTrips() {
        AdjustIsrRequest request = new AdjustIsrRequest().setServerId(2);
        PbAdjustIsrReqForTable table = request.addTablesReq().setTableId(150L);
        PbAdjustIsrReqForBucket bucket =
                table.addBucketsReq().setBucketId(4).setLeaderEpoch(7).setCoordinatorEpoch(1).setBucketEpoch(3);
        bucket.addNewIsr(2);
        bucket.addNewIsr(5);

        AdjustIsrRequest back = new AdjustIsrRequest();
        back.parseFrom(request.toByteArray());
        assertEquals(2, back.getServerId());
        PbAdjustIsrReqForTable tableBack = back.getTablesReqAt(0);
        assertEquals(150L, tableBack.getTableId());
        // Repeated ints added one by one come back as an array in insertion order.
        assertArrayEquals(new int[] {2, 5}, tableBack.getBucketsReqAt(0).getNewIsrs());
        assertEquals(7, tableBack.getBucketsReqAt(0).getLeaderEpoch());
        assertArrayEquals(request.toByteArray(), back.toByteArray());
    }

    @Test
    void dropAclsResponseCarriesErrorCodeAndMessage() {
        DropAclsResponse response = new DropAclsResponse();
        PbDropAclsFilterResult failed = response.addFilterResult();
        failed.setErrorCode(52).setErrorMessage("not authorized");
        PbAclInfo acl = response.addFilterResult().addMatchingAcl().setAcl();
        acl.setResourceType(2).setResourceName("db1").setPrincipalName("alice").setPrincipalType("User");
        acl.setHost("*").setOperationType(3).setPermissionType(1);

        DropAclsResponse back = new DropAclsResponse();
        back.parseFrom(response.toByteArray());
        // The filter result is read through the ErrorMessage type, so its error code and message
        // are reached through that type's accessors.
        ErrorMessage error = back.getFilterResultAt(0);
        assertEquals(52, error.getErrorCode());
        assertEquals("not authorized", error.getErrorMessage());
        // The second result only had an ACL added, so no error code is present on it.
        assertFalse(back.getFilterResultAt(1).hasErrorCode());
        assertEquals("alice", back.getFilterResultAt(1).getMatchingAclAt(0).getAcl().getPrincipalName());
        assertArrayEquals(response.toByteArray(), back.toByteArray());
    }

    @Test
    void lakeTieringHeartbeatRequestRoundTrips() {
        LakeTieringHeartbeatRequest request = new LakeTieringHeartbeatRequest().setRequestTable(false);
        request.addTieringTable().setTableId(1L).setTieringEpoch(10L);
        request.addFinishedTable().setTableId(2L).setTieringEpoch(11L);
        // Force-finished tables are a repeated long field, unlike the tiering and finished tables,
        // which are nested messages.
        request.addForceFinishedTable(3L);

        LakeTieringHeartbeatRequest back = new LakeTieringHeartbeatRequest();
        back.parseFrom(request.toByteArray());
        assertEquals(10L, back.getTieringTableAt(0).getTieringEpoch());
        assertEquals(2L, back.getFinishedTableAt(0).getTableId());
        // No failed table was added, so the parsed count is zero, not absent.
        assertEquals(0, back.getFailedTablesCount());
        // false was set explicitly, and it still reads back as false.
        assertFalse(back.isRequestTable());
        assertArrayEquals(new long[] {3L}, back.getForceFinishedTables());
    }

    @Test
    void requiredFieldsAreCheckedOnWriteAndParse() {
        PbTableBucket noBucketId = new PbTableBucket().setTableId(1L);
        // bucket_id is required, so writing a table bucket with only table_id set fails before any
        // bytes are produced.
        assertThrows(IllegalStateException.class, noBucketId::toByteArray);

        // table_id = 1 alone: bucket_id is missing on the wire
        assertThrows(IllegalStateException.class, () -> new PbTableBucket().parseFrom(new byte[] {8, 1}));
    }

    @Test
    void unknownFieldsAreSkippedWhenParsing() {
        ByteBuf buf = Unpooled.buffer();
        // field 15 as a length-delimited value, field 14 as a fixed64, before the known fields
        buf.writeBytes(new byte[] {(byte) 0x7a, 2, 'x', 'y', (byte) 0x71, 1, 2, 3, 4, 5, 6, 7, 8});
        // writeTo appends the known fields after the unknown ones that are already in the buffer.
        new PbTableBucket().setTableId(7L).setBucketId(1).writeTo(buf);
        PbTableBucket parsed = new PbTableBucket();
        // The length passed is everything readable, so the parser has to step over both unknown
        // fields to reach table_id and bucket_id.
        parsed.parseFrom(buf, buf.readableBytes());
        assertEquals(7L, parsed.getTableId());
        assertEquals(1, parsed.getBucketId());
        // Neither unknown field is mistaken for the partition id.
        assertFalse(parsed.hasPartitionId());
    }

    @Test
    void reusedMessagesWriteOnlyTheirCurrentFields() {
        // a size computed before a clear is not reused
        ListOffsetsRequest offsets = new ListOffsetsRequest().setFollowerServerId(1).setOffsetType(0).setTableId(9L);
        byte[] withoutPartition = offsets.toByteArray();
        // totalSize is computed while partition id 300 is set; 300 would add a tag byte and two
        // varint bytes.
        offsets.setPartitionId(300L).totalSize();
        // If the size computed before the clear were used, the output would differ from the bytes
        // written without a partition.
        assertArrayEquals(withoutPartition, offsets.clearPartitionId().toByteArray());

        // entries added after a clear are the ones written
        AdjustIsrRequest adjust = new AdjustIsrRequest().setServerId(2);
        adjust.addTablesReq().setTableId(1L);
        // clear drops the table added before it, so only table 150 is written afterwards.
        adjust.clear();
        adjust.setServerId(2).addAllTablesReqs(Arrays.asList(new PbAdjustIsrReqForTable().setTableId(150L)));
        AdjustIsrRequest adjustBack = new AdjustIsrRequest();
        adjustBack.parseFrom(adjust.toByteArray());
        assertEquals(150L, adjustBack.getTablesReqAt(0).getTableId());

        // an id added after an empty array is kept
        AddServerTagRequest tag = new AddServerTagRequest().setServerTag(1).setServerIds(new int[0]);
        tag.addServerId(5);
        // An array set to empty still accepts further ids, and 5 ends up as its only element.
        assertArrayEquals(new int[] {5}, tag.getServerIds());

        // a cleared nested message comes back empty
        CreatePartitionRequest partition = new CreatePartitionRequest();
        partition.setTablePath().setDatabaseName("fluss").setTableName("orders");
        // After clearTablePath, setTablePath hands back a nested message with none of the old
        // fields set.
        assertFalse(partition.clearTablePath().setTablePath().hasDatabaseName());
    }

    @Test
    void recordsFromMemorySegmentAndFileRegionEncodeTheirBytes(@TempDir Path dir) throws Exception {
        // The reference encoding is built with records given as a plain byte array.
        byte[] expected = new PbPutKvReqForBucket().setBucketId(0).setRecords(new byte[] {3, 4, 5}).toByteArray();

        MemorySegment segment = MemorySegment.wrap(new byte[] {0, 3, 4, 5, 0});
        // Offset 1 and length 3 select bytes 3, 4 and 5 of the segment, so the encoding matches
        // the byte-array case.
        assertArrayEquals(expected, new PbPutKvReqForBucket().setBucketId(0).setRecords(segment, 1, 3).toByteArray());

        Path file = Files.write(dir.resolve("records"), new byte[] {0, 0, 3, 4, 5});
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.READ)) {
            // Position 2 and length 3 select the same three bytes from the file.
            PbPutKvReqForBucket fromFile = new PbPutKvReqForBucket().setBucketId(0).setRecords(channel, 2, 3);
            // The three record bytes taken from the file are counted by zeroCopySize, yet
            // toByteArray still writes them into the encoding.
            assertEquals(3, fromFile.zeroCopySize());
            assertArrayEquals(expected, fromFile.toByteArray());
        }
    }
}
