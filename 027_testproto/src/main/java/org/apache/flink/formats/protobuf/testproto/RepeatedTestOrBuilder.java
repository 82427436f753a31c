package org.apache.flink.formats.protobuf.testproto;

/**
 * Field b is repeated and has no has-method, so unset reads as an empty list. getB(index) needs 0
 * <= index < getBCount(), and getBList returns each value boxed as Long. The optional fields keep
 * has-methods, which are the only way to tell unset from zero.
 */
public interface RepeatedTestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:org.apache.flink.formats.protobuf.testproto.RepeatedTest)
    org.apache.pulsar.shade.com.google.protobuf.MessageOrBuilder {

  /**
   * <code>optional int32 a = 1;</code>
   */
  boolean hasA();
  /**
   * <code>optional int32 a = 1;</code>
   */
  int getA();

  /**
   * <code>repeated int64 b = 2;</code>
   */
  java.util.List<java.lang.Long> getBList();
  /**
   * <code>repeated int64 b = 2;</code>
   */
  int getBCount();
  /**
   * <code>repeated int64 b = 2;</code>
   */
  long getB(int index);

  /**
   * <code>optional bool c = 3;</code>
   */
  boolean hasC();
  /**
   * <code>optional bool c = 3;</code>
   */
  boolean getC();

  /**
   * <code>optional float d = 4;</code>
   */
  boolean hasD();
  /**
   * <code>optional float d = 4;</code>
   */
  float getD();

  /**
   * <code>optional double e = 5;</code>
   */
  boolean hasE();
  /**
   * <code>optional double e = 5;</code>
   */
  double getE();

  /**
   * <code>optional string f = 6;</code>
   */
  boolean hasF();
  /**
   * <code>optional string f = 6;</code>
   */
  java.lang.String getF();
  /**
   * <code>optional string f = 6;</code>
   */
  org.apache.pulsar.shade.com.google.protobuf.ByteString
      getFBytes();
}
