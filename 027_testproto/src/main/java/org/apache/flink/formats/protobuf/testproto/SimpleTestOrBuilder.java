package org.apache.flink.formats.protobuf.testproto;

/**
 * Read side for SimpleTest. While unset, getA returns 10, getB returns 100 and getF returns "f".
 * Only hasA, hasB and hasF tell a missing value from one explicitly set to its default: an unset a
 * gives hasA() false and getA() 10. Field f_abc_7d is exposed as hasFAbc7D and getFAbc7D.
 */
public interface SimpleTestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:org.apache.flink.formats.protobuf.testproto.SimpleTest)
    org.apache.pulsar.shade.com.google.protobuf.MessageOrBuilder {

  /**
   * <code>optional int32 a = 1 [default = 10];</code>
   */
  boolean hasA();
  /**
   * <code>optional int32 a = 1 [default = 10];</code>
   */
  int getA();

  /**
   * <code>optional int64 b = 2 [default = 100];</code>
   */
  boolean hasB();
  /**
   * <code>optional int64 b = 2 [default = 100];</code>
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
   * <code>optional string f = 6 [default = "f"];</code>
   */
  boolean hasF();
  /**
   * <code>optional string f = 6 [default = "f"];</code>
   */
  java.lang.String getF();
  /**
   * <code>optional string f = 6 [default = "f"];</code>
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

  /**
   * <code>optional .org.apache.flink.formats.protobuf.testproto.SimpleTest.Corpus h = 8;</code>
   */
  boolean hasH();
  /**
   * <code>optional .org.apache.flink.formats.protobuf.testproto.SimpleTest.Corpus h = 8;</code>
   */
  org.apache.flink.formats.protobuf.testproto.SimpleTest.Corpus getH();

  /**
   * <code>optional int32 f_abc_7d = 9;</code>
   */
  boolean hasFAbc7D();
  /**
   * <code>optional int32 f_abc_7d = 9;</code>
   */
  int getFAbc7D();
}
