/*
 * Declares read accessors for the repeated field d: the whole list, one element by index, the
 * element count, and the same elements viewed as InnerMessageTestOrBuilder, either as a list or by
 * index.
 */
package org.apache.flink.formats.protobuf.testproto;

/**
 * getDList is typed to InnerMessageTest. getDOrBuilderList uses a wildcard, so it can return a
 * list of any InnerMessageTestOrBuilder subtype.
 */
public interface RepeatedMessageTestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest)
    org.apache.pulsar.shade.com.google.protobuf.MessageOrBuilder {

  /**
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTest d = 4;</code>
   */
  java.util.List<org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTest>
      getDList();
  /**
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTest d = 4;</code>
   */
  org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTest getD(int index);
  /**
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTest d = 4;</code>
   */
  int getDCount();
  /**
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTest d = 4;</code>
   */
  java.util.List<? extends org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTestOrBuilder>
      getDOrBuilderList();
  /**
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTest d = 4;</code>
   */
  org.apache.flink.formats.protobuf.testproto.RepeatedMessageTest.InnerMessageTestOrBuilder getDOrBuilder(
      int index);
}
