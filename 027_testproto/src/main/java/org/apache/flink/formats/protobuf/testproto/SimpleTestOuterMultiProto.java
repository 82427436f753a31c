/*
 * Builds the file descriptor for the SimpleTestOuterMulti schema once, at class initialization,
 * and derives that message's descriptor and field accessor table from it. The static block parses
 * the embedded serialized data, takes message type 0, and builds the table from seven names in
 * field order. getDescriptor returns the parsed descriptor, and the extension hooks leave any
 * registry unchanged.
 */
package org.apache.flink.formats.protobuf.testproto;

public final class SimpleTestOuterMultiProto {
  private SimpleTestOuterMultiProto() {}
  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistry registry) {
    // The upcast routes this call to the Lite overload; without it, the call would bind to this
    // same method and recurse.
    registerAllExtensions(
        (org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite) registry);
  }
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTestOuterMulti_descriptor;
  /**
   * Package-private so other classes in this package can resolve SimpleTestOuterMulti's fields to
   * accessors by name.
   */
  static final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
    internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTestOuterMulti_fieldAccessorTable;

  public static org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // One string whose escape sequences hold raw serialized descriptor bytes; changing it breaks
    // the parse below and, with it, class initialization.
    String[] descriptorData = {
      "\n\035simple_test_outer_multi.proto\022+org.apach" +
      "e.flink.formats.protobuf.testproto\"c\n\024Si" +
      "mpleTestOuterMulti\022\t\n\001a\030\001 \001(\005\022\t\n\001b\030\002 \001(\003" +
      "\022\t\n\001c\030\003 \001(\010\022\t\n\001d\030\004 \001(\002\022\t\n\001e\030\005 \001(\001\022\t\n\001" +
      "f\030\006 \001(\t\022\t\n\001g\030\007 \001(\014BJ\n+org.apache.flink." +
      "formats.protobuf.testprotoB\031SimpleTestOu" +
      "terMultiProtoP\001"
    };
    // Built with no dependencies and before the lookups below, which read the result back through
    // getDescriptor.
    descriptor = org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTestOuterMulti_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names A through G pair, in order, with fields a through g as listed in
    // SimpleTestOuterMultiOrBuilder; the count and order must match the descriptor's fields.
    internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTestOuterMulti_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_SimpleTestOuterMulti_descriptor,
        new String[] { "A", "B", "C", "D", "E", "F", "G", });
  }


}
