package org.apache.flink.formats.protobuf.testproto;

import java.util.List;
import java.util.Map;

import org.apache.pulsar.shade.com.google.protobuf.ByteString;
import org.apache.pulsar.shade.com.google.protobuf.MessageOrBuilder;

/**
 * A read-only view shared by Pb3Test and its builder.
 */
public interface Pb3TestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:org.apache.flink.formats.protobuf.testproto.Pb3Test)
    MessageOrBuilder {

  /**
   * <pre>
   * 1 to K: numberic types: int, long, float, double, enum, boolean
   * </pre>
   *
   * <code>int32 a = 1;</code>
   * @return The a.
   */
  int getA();

  /**
   * <code>int64 b = 2;</code>
   * @return The b.
   */
  long getB();

  /**
   * <pre>
   * String as string/bytes
   * </pre>
   *
   * <code>string c = 3;</code>
   * @return The c.
   */
  String getC();
  /**
   * <pre>
   * String as string/bytes
   * </pre>
   *
   * <code>string c = 3;</code>
   * @return The bytes for c.
   */
  ByteString
      getCBytes();

  /**
   * <pre>
   * Float as float/double
   * </pre>
   *
   * <code>float d = 4;</code>
   * @return The d.
   */
  float getD();

  /**
   * <code>double e = 5;</code>
   * @return The e.
   */
  double getE();

  /**
   * <code>.org.apache.flink.formats.protobuf.testproto.Corpus f = 6;</code>
   * @return The enum numeric value on the wire for f.
   */
  int getFValue();
  /**
   * <code>.org.apache.flink.formats.protobuf.testproto.Corpus f = 6;</code>
   * @return The f.
   */
  Pb3Test.Corpus getF();

  /**
   * <pre>
   * Nested message
   * </pre>
   *
   * <code>.org.apache.flink.formats.protobuf.testproto.InnerMessageTest g = 7;</code>
   * @return Whether the g field is set.
   */
  boolean hasG();
  /**
   * <pre>
   * Nested message
   * </pre>
   *
   * <code>.org.apache.flink.formats.protobuf.testproto.InnerMessageTest g = 7;</code>
   * @return The g.
   */
  Pb3Test.InnerMessageTest getG();
  /**
   * <pre>
   * Nested message
   * </pre>
   *
   * <code>.org.apache.flink.formats.protobuf.testproto.InnerMessageTest g = 7;</code>
   */
  Pb3Test.InnerMessageTestOrBuilder getGOrBuilder();

  /**
   * <pre>
   * Array
   * </pre>
   *
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.InnerMessageTest h = 8;</code>
   */
  List<Pb3Test.InnerMessageTest>
      getHList();
  /**
   * <pre>
   * Array
   * </pre>
   *
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.InnerMessageTest h = 8;</code>
   */
  Pb3Test.InnerMessageTest getH(int index);
  /**
   * <pre>
   * Array
   * </pre>
   *
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.InnerMessageTest h = 8;</code>
   */
  int getHCount();
  /**
   * <pre>
   * Array
   * </pre>
   *
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.InnerMessageTest h = 8;</code>
   */
  List<? extends Pb3Test.InnerMessageTestOrBuilder>
      getHOrBuilderList();
  /**
   * <pre>
   * Array
   * </pre>
   *
   * <code>repeated .org.apache.flink.formats.protobuf.testproto.InnerMessageTest h = 8;</code>
   */
  Pb3Test.InnerMessageTestOrBuilder getHOrBuilder(
      int index);

  /**
   * <pre>
   * Bytes
   * </pre>
   *
   * <code>bytes i = 9;</code>
   * @return The i.
   */
  ByteString getI();

  /**
   * <pre>
   * Map
   * </pre>
   *
   * <code>map&lt;string, string&gt; map1 = 10;</code>
   */
  int getMap1Count();
  /**
   * <pre>
   * Map
   * </pre>
   *
   * <code>map&lt;string, string&gt; map1 = 10;</code>
   */
  boolean containsMap1(
      String key);
  /**
   * Use {@link #getMap1Map()} instead.
   */
  @Deprecated
  Map<String, String>
  getMap1();
  /**
   * <pre>
   * Map
   * </pre>
   *
   * <code>map&lt;string, string&gt; map1 = 10;</code>
   */
  Map<String, String>
  getMap1Map();
  /**
   * <pre>
   * Map
   * </pre>
   *
   * <code>map&lt;string, string&gt; map1 = 10;</code>
   */

  String getMap1OrDefault(
      String key,
      String defaultValue);
  /**
   * <pre>
   * Map
   * </pre>
   *
   * <code>map&lt;string, string&gt; map1 = 10;</code>
   */

  String getMap1OrThrow(
      String key);

  /**
   * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.InnerMessageTest&gt; map2 = 11;</code>
   */
  int getMap2Count();
  /**
   * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.InnerMessageTest&gt; map2 = 11;</code>
   */
  boolean containsMap2(
      String key);
  /**
   * Use {@link #getMap2Map()} instead.
   */
  @Deprecated
  Map<String, Pb3Test.InnerMessageTest>
  getMap2();
  /**
   * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.InnerMessageTest&gt; map2 = 11;</code>
   */
  Map<String, Pb3Test.InnerMessageTest>
  getMap2Map();
  /**
   * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.InnerMessageTest&gt; map2 = 11;</code>
   */

  Pb3Test.InnerMessageTest getMap2OrDefault(
      String key,
      /* nullable */
Pb3Test.InnerMessageTest defaultValue);
  /**
   * <code>map&lt;string, .org.apache.flink.formats.protobuf.testproto.InnerMessageTest&gt; map2 = 11;</code>
   */

  Pb3Test.InnerMessageTest getMap2OrThrow(
      String key);
}
