/*
 * Holds the protobuf file descriptor for the Pb3Test schema, plus the per-message descriptors and
 * field accessor tables that reflective protobuf code reads. The static block parses the embedded
 * serialized data once, when the class is initialized. It then walks the result by position:
 * message type 0 becomes Pb3Test, and that message's nested types 0, 1 and 2 become Map1Entry,
 * Map2Entry and InnerMessageTest. Each descriptor is paired with a FieldAccessorTable whose names
 * must follow the descriptor's field order. Callers reach all of it through getDescriptor or the
 * package-private static fields.
 */
package org.apache.flink.formats.protobuf.testproto;

public final class Pb3TestOuterClass {
  /**
   * Private, so the class only carries static state and is never instantiated.
   */
  private Pb3TestOuterClass() {}
  /**
   * The body is empty, so the registry passed in is left unchanged and repeated calls are
   * harmless.
   */
  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistry registry) {
    // The upcast makes overload resolution pick the ExtensionRegistryLite version; without it,
    // this call would resolve to this same method and recurse until the stack overflows.
    registerAllExtensions(
        (org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Pb3Test's descriptor, taken as message type 0 of the file descriptor in the static block; it
   * is package-private so other classes in this package can reach it.
   */
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_descriptor;
  /**
   * Resolves Pb3Test's fields to accessors by camel-case name, using the eleven names A through I,
   * Map1 and Map2 given in the static block.
   */
  static
    final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_fieldAccessorTable;
  /**
   * Nested type 0 of Pb3Test; its accessor table uses the names Key and Value.
   */
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map1Entry_descriptor;
  static
    final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map1Entry_fieldAccessorTable;
  /**
   * Nested type 1 of Pb3Test, laid out like Map1Entry with Key and Value.
   */
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map2Entry_descriptor;
  static
    final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map2Entry_fieldAccessorTable;
  /**
   * Nested type 2 of Pb3Test; its accessor table uses the names A and B.
   */
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_InnerMessageTest_descriptor;
  static
    final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_InnerMessageTest_fieldAccessorTable;

  /**
   * A call to this static method first triggers class initialization, so callers outside the
   * static block always get the built descriptor.
   */
  public static org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final because it is assigned inside the static block, which finishes before any outside
   * caller can read it.
   */
  private static  org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // A single string whose escape sequences carry the raw bytes of a serialized file descriptor;
    // a malformed value makes the parse below throw and class initialization fail.
    String[] descriptorData = {
      "\n\016pb3_test.proto\022+org.apache.flink.format" +
      "s.protobuf.testproto\"\372\005\n\007Pb3Test\022\t\n\001a\030\001" +
      " \001(\005\022\t\n\001b\030\002 \001(\003\022\t\n\001c\030\003 \001(\t\022\t\n\001d\030\004 \001(\002\022\t" +
      "\n\001e\030\005 \001(\001\022F\n\001f\030\006 \001(\0162;.org.apache.flink" +
      ".formats.protobuf.testproto.Pb3Test.Corp" +
      "us\022P\n\001g\030\007 \001(\0132E.org.apache.flink.format" +
      "s.protobuf.testproto.Pb3Test.InnerMessag" +
      "eTest\022P\n\001h\030\010 \003(\0132E.org.apache.flink.for" +
      "mats.protobuf.testproto.Pb3Test.InnerMes" +
      "sageTest\022\t\n\001i\030\t \001(\014\022L\n\004map1\030\n \003(\0132>.or" +
      "g.apache.flink.formats.protobuf.testprot" +
      "o.Pb3Test.Map1Entry\022L\n\004map2\030\013 \003(\0132>.org" +
      ".apache.flink.formats.protobuf.testproto" +
      ".Pb3Test.Map2Entry\032+\n\tMap1Entry\022\013\n\003key\030\001" +
      " \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\032r\n\tMap2Entry\022\013" +
      "\n\003key\030\001 \001(\t\022T\n\005value\030\002 \001(\0132E.org.apache." +
      "flink.formats.protobuf.testproto.Pb3Test" +
      ".InnerMessageTest:\0028\001\032(\n\020InnerMessageTes" +
      "t\022\t\n\001a\030\001 \001(\005\022\t\n\001b\030\002 \001(\003\"Z\n\006Corpus\022\r\n\tUN" +
      "IVERSAL\020\000\022\007\n\003WEB\020\001\022\n\n\006IMAGES\020\002\022\t\n\005LOCAL\020" +
      "\003\022\010\n\004NEWS\020\004\022\014\n\010PRODUCTS\020\005\022\t\n\005VIDEO\020\007B/\n+o" +
      "rg.apache.flink.formats.protobuf.testpro" +
      "toP\001b\006proto3"
    };
    // The empty dependency array means the data can refer only to types it defines itself. This
    // must run before the lines below, which read the descriptor through getDescriptor and would
    // otherwise get null.
    descriptor = org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Index 0 assumes Pb3Test is the first message in the serialized data; reordering that data
    // would bind the wrong type here.
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names pair one to one, in order, with the descriptor's fields: A with the first and Map2
    // with the eleventh. Adding or moving a field needs the same change here.
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_descriptor,
        new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "Map1", "Map2",
        });
    // Nested types are taken by position, so indexes 0, 1 and 2 must keep matching the order of
    // Map1Entry, Map2Entry and InnerMessageTest in the data.
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map1Entry_descriptor =
      internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_descriptor
      .getNestedTypes().get(0);
    // Key and Value pair, in order, with the entry's two fields.
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map1Entry_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map1Entry_descriptor,
        new String[] { "Key", "Value", });
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map2Entry_descriptor =
      internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_descriptor
      .getNestedTypes().get(1);
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map2Entry_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_Map2Entry_descriptor,
        new String[] { "Key", "Value", });
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_InnerMessageTest_descriptor =
      internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_descriptor
      .getNestedTypes().get(2);
    // A and B pair with InnerMessageTest's two fields, in the same order as the data.
    internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_InnerMessageTest_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_Pb3Test_InnerMessageTest_descriptor,
        new String[] { "A", "B", });
  }


}
