package org.apache.flink.formats.protobuf.testproto;

/**
 * Read side for SimpleTestOuterMulti, fields a to g. No defaults are declared, so an unset field
 * reads as its type's zero value (0, false, empty string or empty bytes). Use the has-methods to
 * tell unset from zero.
 */
public interface SimpleTestOuterMultiOrBuilder extends
    // @@protoc_insertion_point(interface_extends:org.apache.flink.formats.protobuf.testproto.SimpleTestOuterMulti)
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
   * <code>optional int64 b = 2;</code>
   */
  boolean hasB();
  /**
   * <code>optional int64 b = 2;</code>
   */
  long getB();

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

  /**
   * <code>optional bytes g = 7;</code>
   */
  boolean hasG();
  /**
   * <code>optional bytes g = 7;</code>
   */
  org.apache.pulsar.shade.com.google.protobuf.ByteString getG();
}
