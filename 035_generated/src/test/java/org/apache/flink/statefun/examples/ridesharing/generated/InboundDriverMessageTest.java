/*
 * Checks the protobuf-generated InboundDriverMessage through builder, toByteArray and parseFrom.
 * Each state of its message oneof survives a round trip, and a small message matches a
 * hand-encoded sample byte for byte. A second oneof member, whether set or parsed, replaces the
 * first. Unknown fields are kept and written back, and a string that is not valid UTF-8 is
 * refused.
 */
package org.apache.flink.statefun.examples.ridesharing.generated;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.jupiter.api.Test;

/** J1: the driver-event message, builder to bytes and back. */
class InboundDriverMessageTest {

  @Test
  void eachOneofCaseRoundTrips() throws Exception {
    // Four messages, one per oneof state, indexed in step with the cases array below.
    InboundDriverMessage[] messages = {
      InboundDriverMessage.newBuilder().setDriverId("d1").build(),
      InboundDriverMessage.newBuilder().setDriverId("d1")
          .setRideStarted(InboundDriverMessage.RideStarted.newBuilder()).build(),
      InboundDriverMessage.newBuilder().setDriverId("d1")
          .setRideEnded(InboundDriverMessage.RideEnded.newBuilder().setRideId("r9")).build(),
      InboundDriverMessage.newBuilder().setDriverId("d1")
          .setLocationUpdate(InboundDriverMessage.LocationUpdate.newBuilder().setCurrentGeoCell(42)).build(),
    };
    // The message with only a driver id set has no oneof member, so its case is MESSAGE_NOT_SET.
    InboundDriverMessage.MessageCase[] cases = {
      InboundDriverMessage.MessageCase.MESSAGE_NOT_SET,
      InboundDriverMessage.MessageCase.RIDE_STARTED,
      InboundDriverMessage.MessageCase.RIDE_ENDED,
      InboundDriverMessage.MessageCase.LOCATION_UPDATE,
    };
    for (int i = 0; i < messages.length; i++) {
      InboundDriverMessage parsed = InboundDriverMessage.parseFrom(messages[i].toByteArray());
      // Generated equals compares every field, so any lost or altered field fails here.
      assertEquals(messages[i], parsed);
      assertEquals(cases[i], parsed.getMessageCase());
    }
  }

  @Test
  void bytesMatchHandEncodedSample() throws Exception {
    // driver_id "d" (key 0x0A, length 1), location_update (key 0x22, length 2) { current_geo_cell 7 (key 0x10) }
    byte[] sample = {0x0A, 0x01, 0x64, 0x22, 0x02, 0x10, 0x07};
    InboundDriverMessage message = InboundDriverMessage.newBuilder().setDriverId("d")
        .setLocationUpdate(InboundDriverMessage.LocationUpdate.newBuilder().setCurrentGeoCell(7)).build();
    // Known fields are written in field-number order, so the driver id precedes the location
    // update.
    assertArrayEquals(sample, message.toByteArray());
    assertEquals(7, InboundDriverMessage.parseFrom(sample).getLocationUpdate().getCurrentGeoCell());
  }

  @Test
  void secondOneofMemberReplacesTheFirst() throws Exception {
    // setRideStarted after setRideEnded clears ride_ended on the builder, even though the started
    // message is empty.
    InboundDriverMessage built = InboundDriverMessage.newBuilder()
        .setRideEnded(InboundDriverMessage.RideEnded.newBuilder().setRideId("r9"))
        .setRideStarted(InboundDriverMessage.RideStarted.getDefaultInstance()).build();
    assertEquals(InboundDriverMessage.MessageCase.RIDE_STARTED, built.getMessageCase());
    assertFalse(built.hasRideEnded());

    // On the wire the last member read wins: ride_ended{"r"} then location_update{3}.
    byte[] twoMembers = {0x1A, 0x03, 0x12, 0x01, 0x72, 0x22, 0x02, 0x10, 0x03};
    InboundDriverMessage parsed = InboundDriverMessage.parseFrom(twoMembers);
    // Parsing follows the same rule as the builder: the member read last wins.
    assertEquals(InboundDriverMessage.MessageCase.LOCATION_UPDATE, parsed.getMessageCase());
    assertEquals(3, parsed.getLocationUpdate().getCurrentGeoCell());
    assertFalse(parsed.hasRideEnded());
  }

  @Test
  void unknownFieldIsKeptAndBadUtf8IsRefused() throws Exception {
    // field 9 as a varint (key 0x48) before driver_id "d"
    byte[] withUnknown = {0x48, 0x05, 0x0A, 0x01, 0x64};
    InboundDriverMessage parsed = InboundDriverMessage.parseFrom(withUnknown);
    // The getters skip the unknown field, but the message keeps it.
    assertEquals("d", parsed.getDriverId());
    // kept, and written back after the known fields
    assertArrayEquals(new byte[] {0x0A, 0x01, 0x64, 0x48, 0x05}, parsed.toByteArray());

    // Same key and length as the driver id in the sample above, but its one byte is not valid
    // UTF-8; the parser checks string fields and throws.
    byte[] badUtf8 = {0x0A, 0x01, (byte) 0xFF};
    assertThrows(InvalidProtocolBufferException.class, () -> InboundDriverMessage.parseFrom(badUtf8));
  }
}
