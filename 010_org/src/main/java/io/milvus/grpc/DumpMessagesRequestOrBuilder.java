package io.milvus.grpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read access shared by the message and its builder, so callers can inspect either one. Unset
 * fields return defaults, never null, except where hasStartMessageId shows absence.
 */
public interface DumpMessagesRequestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:milvus.proto.milvus.DumpMessagesRequest)
    MessageOrBuilder {

  /**
   * <code>string pchannel = 1;</code>
   * @return The pchannel.
   */
  String getPchannel();
  /**
   * <code>string pchannel = 1;</code>
   * @return The bytes for pchannel.
   */
  ByteString
      getPchannelBytes();

  /**
   * <code>MessageID start_message_id = 2;</code>
   * @return Whether the startMessageId field is set.
   */
  boolean hasStartMessageId();
  /**
   * <code>MessageID start_message_id = 2;</code>
   * @return The startMessageId.
   */
  MessageID getStartMessageId();
  /**
   * <code>MessageID start_message_id = 2;</code>
   */
  MessageIDOrBuilder getStartMessageIdOrBuilder();

  /**
   * <code>uint64 start_timetick = 3;</code>
   * @return The startTimetick.
   */
  long getStartTimetick();

  /**
   * <code>uint64 end_timetick = 4;</code>
   * @return The endTimetick.
   */
  long getEndTimetick();
}
