/*
 * Builds the file descriptor for the RepeatedMessageTest schema once, at class initialization,
 * along with the descriptors and field accessor tables for that message and its nested
 * InnerMessageTest. The static block parses the embedded serialized data and takes message type 0
 * as RepeatedMessageTest. It then takes that message's nested type 0 as InnerMessageTest and pairs
 * each descriptor with a FieldAccessorTable. getDescriptor exposes the file descriptor, and the
 * extension hooks leave any registry unchanged.
 */
package org.apache.flink.formats.protobuf.testproto;

public final class RepeatedMessage {
  private RepeatedMessage() {}
  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistry registry) {
    // Casting to the Lite type selects the other overload; without the cast, this call would
    // resolve to this same method and recurse without end.
    registerAllExtensions(
        (org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite) registry);
  }
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_descriptor;
  static
    final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_fieldAccessorTable;
  static final org.apache.pulsar.shade.com.google.protobuf.Descriptors.Descriptor
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_InnerMessageTest_descriptor;
  static
    final org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_InnerMessageTest_fieldAccessorTable;

  /**
   * Invoking this static method initializes the class first, so the descriptor is already set when
   * it returns.
   */
  public static org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor bytes held as escape sequences in one string; editing any character
    // can make the parse below fail during class initialization.
    String[] descriptorData = {
      "\n\026repeated_message.proto\022+org.apache.flink" +
      ".formats.protobuf.testproto\"\235\001\n\023Repeate" +
      "dMessageTest\022\\\n\001d\030\004 \003(\0132Q.org.apache.fli" +
      "nk.formats.protobuf.testproto.RepeatedMe" +
      "ssageTest.InnerMessageTest\032(\n\020InnerMessa" +
      "geTest\022\t\n\001a\030\001 \001(\005\022\t\n\001b\030\002 \001(\003B/\n+org.apa" +
      "che.flink.formats.protobuf.testprotoP\001"
    };
    // Must come first: the lines below reach the descriptor through getDescriptor, which returns
    // this field.
    descriptor = org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new org.apache.pulsar.shade.com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The single name D pairs with field d, backing accessors such as getDList and getDCount
    // declared in RepeatedMessageTestOrBuilder.
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_descriptor,
        new String[] { "D", });
    // Nested index 0 assumes InnerMessageTest is the first type declared inside
    // RepeatedMessageTest.
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_InnerMessageTest_descriptor =
      internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_descriptor
      .getNestedTypes().get(0);
    // A and B pair, in order, with the nested message's two fields.
    internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_InnerMessageTest_fieldAccessorTable = new
      org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_RepeatedMessageTest_InnerMessageTest_descriptor,
        new String[] { "A", "B", });
  }


}
