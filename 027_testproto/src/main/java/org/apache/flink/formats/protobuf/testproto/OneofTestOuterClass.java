/*
 * Holds the protobuf file descriptor that defines OneofTest, built once in the static initializer
 * from embedded serialized descriptor data with no dependency files. From it, the initializer
 * derives the message descriptor and the reflective field accessor table, which OneofTest and its
 * Builder return from getDescriptor and internalGetFieldAccessorTable.
 */
package org.apache.flink.formats.protobuf.testproto;

import org.apache.pulsar.shade.com.google.protobuf.Descriptors;
import org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistry;
import org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite;
import org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3;

public final class OneofTestOuterClass {
  private OneofTestOuterClass() {}
  /**
   * The file declares no extensions, so there is nothing to register.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast selects the lite overload, avoiding calling this method again.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  static final Descriptors.Descriptor internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_descriptor;
  static final
    GeneratedMessageV3.FieldAccessorTable internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_fieldAccessorTable;

  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor descriptor;
  static {
    String[] descriptorData = {
      "\n\020oneof_test.proto\022+org.apache.flink.fo" +
      "rmats.protobuf.testproto\"3\n\tOneofTest\022\013\n" +
      "\001a\030\001 \001(\005H\000\022\013\n\001b\030\002 \001(\005H\000B\014\n\ntest_oneofB/\n" +
      "+org.apache.flink.formats.protobuf.testpr" +
      "otoP\001"
    };
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_org_apache_flink_formats_protobuf_testproto_OneofTest_descriptor,
      new String[] { "A", "B", "TestOneof" });
  }

}
