package org.apache.flink.formats.protobuf.testproto;

import org.apache.pulsar.shade.com.google.protobuf.MessageOrBuilder;

/**
 * Shared by OneofTest and its Builder, so read-only code can accept either one.
 */
public interface OneofTestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:org.apache.flink.formats.protobuf.testproto.OneofTest)
    MessageOrBuilder {

  /**
   * <code>int32 a = 1;</code>
   * @return Whether the a field is set.
   */
  boolean hasA();
  /**
   * <code>int32 a = 1;</code>
   * @return The a.
   */
  int getA();

  /**
   * <code>int32 b = 2;</code>
   * @return Whether the b field is set.
   */
  boolean hasB();
  /**
   * <code>int32 b = 2;</code>
   * @return The b.
   */
  int getB();

  /**
   * At most one of hasA and hasB is true, and this reports which.
   */
  public OneofTest.TestOneofCase getTestOneofCase();
}
