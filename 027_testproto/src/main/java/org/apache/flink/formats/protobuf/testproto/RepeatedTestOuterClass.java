/*
 * Parses the embedded descriptor for the RepeatedTest schema at class initialization and exposes
 * it through getDescriptor. It also holds the package-private descriptor and field accessor table
 * for message type 0. The static block must build the file descriptor before it reads that message
 * type and builds the table from it. The extension hooks leave any registry unchanged.
 */
package org.apache.flink.formats.protobuf.testproto;

public final class RepeatedTestOuterClass {
  private RepeatedTestOuterClass() {}
  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistry registry) {
    // The upcast picks the ExtensionRegistryLite overload; without it, this method would call
    // itself recursively.
    registerAllExtensions(
        (org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite) registry);
  }
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedTest_descriptor;
  static
    final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedTest_fieldAccessorTable;

  public static org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Raw serialized descriptor bytes, carried as escape sequences in one string and handed
    // unchanged to the parser below.
    String[] descriptorData = {
      "\n\023repeated_test.proto\022+org.apache.flink." +
      "formats.protobuf.testproto\"P\n\014RepeatedTe" +
      "st\022\t\n\001a\030\001 \001(\005\022\t\n\001b\030\002 \003(\003\022\t\n\001c\030\003 \001(\010\022\t\n\001" +
      "d\030\004 \001(\002\022\t\n\001e\030\005 \001(\001\022\t\n\001f\030\006 \001(\tB/\n+org.ap" +
      "ache.flink.formats.protobuf.testprotoP\001"
    };
    // No dependency descriptors are passed, so every type the data refers to must be defined in
    // the data itself.
    descriptor = org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedTest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The six names A through F pair, in order, with fields a through f as listed in
    // RepeatedTestOrBuilder; any change to the fields must keep this array at the same count and
    // order.
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedTest_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedTest_descriptor,
        new String[] { "A", "B", "C", "D", "E", "F", });
  }


}
