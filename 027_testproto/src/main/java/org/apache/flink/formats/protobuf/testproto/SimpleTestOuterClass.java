/*
 * Builds the file descriptor for the SimpleTest schema when the class is initialized, then derives
 * the SimpleTest message descriptor and its field accessor table from it. The static block parses
 * the embedded data, takes message type 0, and builds the table from nine camel-case names.
 * getDescriptor returns the parsed descriptor, and both registerAllExtensions overloads leave the
 * registry unchanged.
 */
package org.apache.flink.formats.protobuf.testproto;

public final class SimpleTestOuterClass {
  private SimpleTestOuterClass() {}
  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistry registry) {
    // Without the cast to ExtensionRegistryLite, overload resolution would pick this same method
    // and it would recurse until the stack overflows.
    registerAllExtensions(
        (org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite) registry);
  }
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTest_descriptor;
  static
    final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTest_fieldAccessorTable;

  public static org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Escape sequences in this string carry raw descriptor bytes; a malformed value makes the
    // parse below throw and class initialization fail.
    String[] descriptorData = {
      "\n\021simple_test.proto\022+org.apache.flink.fo" +
      "rmats.protobuf.testproto\"\236\002\n\nSimpleTest" +
      "\022\r\n\001a\030\001 \001(\005:\00210\022\016\n\001b\030\002 \001(\003:\003100\022\t\n\001c\030\003 \001" +
      "(\010\022\t\n\001d\030\004 \001(\002\022\t\n\001e\030\005 \001(\001\022\f\n\001f\030\006 \001(\t:\001f" +
      "\022\t\n\001g\030\007 \001(\014\022I\n\001h\030\010 \001(\0162>.org.apache.fli" +
      "nk.formats.protobuf.testproto.SimpleTest" +
      ".Corpus\022\020\n\010f_abc_7d\030\t \001(\005\"Z\n\006Corpus\022\r\n\t" +
      "UNIVERSAL\020\000\022\007\n\003WEB\020\001\022\n\n\006IMAGES\020\002\022\t\n\005LOC" +
      "AL\020\003\022\010\n\004NEWS\020\004\022\014\n\010PRODUCTS\020\005\022\t\n\005VIDEO\020\007B" +
      "/\n+org.apache.flink.formats.protobuf.tes" +
      "tprotoP\001"
    };
    // Runs before the lookups below, since they read the descriptor back through getDescriptor.
    descriptor = org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Index 0 assumes SimpleTest is the first message in the serialized data.
    internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names pair with fields in order. The last one is the camel-case form of f_abc_7d:
    // underscores are dropped, and the letter after an underscore or a digit is capitalized, as is
    // the first letter. So f_abc_7d becomes FAbc7D, matching hasFAbc7D and getFAbc7D in
    // SimpleTestOrBuilder.
    internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTest_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTest_descriptor,
        new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "FAbc7D", });
  }


}
