package org.apache.flink.formats.protobuf.testproto;

import org.apache.pulsar.shade.com.google.protobuf.Descriptors;
import org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistry;
import org.apache.pulsar.shade.com.google.protobuf.ExtensionRegistryLite;
import org.apache.pulsar.shade.com.google.protobuf.GeneratedMessageV3;

public final class NullTestOuterClass {
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_StringMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_StringMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_IntMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_IntMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_LongMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_LongMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BooleanMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BooleanMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_FloatMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_FloatMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_DoubleMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_DoubleMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_EnumMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_EnumMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_MessageMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_MessageMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BytesMapEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BytesMapEntry_fieldAccessorTable;
   static final Descriptors.Descriptor
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_InnerMessageTest_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_InnerMessageTest_fieldAccessorTable;
   private static Descriptors.FileDescriptor descriptor;

   static {
      String[] descriptorData = new String[]{"\n\u000fnull_test.proto\u0012+org.apache.flink.formats.protobuf.testproto\"²\u000e\n\bNullTest\u0012X\n\nstring_map\u0018\u0001 \u0003(\u000b2D.org.apache.flink.formats.protobuf.testproto.NullTest.StringMapEntry\u0012R\n\u0007int_map\u0018\u0002 \u0003(\u000b2A.org.apache.flink.formats.protobuf.testproto.NullTest.IntMapEntry\u0012T\n\blong_map\u0018\u0003 \u0003(\u000b2B.org.apache.flink.formats.protobuf.testproto.NullTest.LongMapEntry\u0012Z\n\u000bboolean_map\u0018\u0004 \u0003(\u000b2E.org.apache.flink.formats.protobuf.testproto.NullTest.BooleanMapEntry\u0012V\n\tfloat_map\u0018\u0005 \u0003(\u000b2C.org.apache.flink.formats.protobuf.testproto.NullTest.FloatMapEntry\u0012X\n\ndouble_map\u0018\u0006 \u0003(\u000b2D.org.apache.flink.formats.protobuf.testproto.NullTest.DoubleMapEntry\u0012T\n\benum_map\u0018\u0007 \u0003(\u000b2B.org.apache.flink.formats.protobuf.testproto.NullTest.EnumMapEntry\u0012Z\n\u000bmessage_map\u0018\b \u0003(\u000b2E.org.apache.flink.formats.protobuf.testproto.NullTest.MessageMapEntry\u0012V\n\tbytes_map\u0018\t \u0003(\u000b2C.org.apache.flink.formats.protobuf.testproto.NullTest.BytesMapEntry\u0012\u0014\n\fstring_array\u0018\n \u0003(\t\u0012\u0011\n\tint_array\u0018\u000b \u0003(\u0005\u0012\u0012\n\nlong_array\u0018\f \u0003(\u0003\u0012\u0015\n\rboolean_array\u0018\r \u0003(\b\u0012\u0013\n\u000bfloat_array\u0018\u000e \u0003(\u0002\u0012\u0014\n\fdouble_array\u0018\u000f \u0003(\u0001\u0012P\n\nenum_array\u0018\u0010 \u0003(\u000e2<.org.apache.flink.formats.protobuf.testproto.NullTest.Corpus\u0012]\n\rmessage_array\u0018\u0011 \u0003(\u000b2F.org.apache.flink.formats.protobuf.testproto.NullTest.InnerMessageTest\u0012\u0013\n\u000bbytes_array\u0018\u0012 \u0003(\f\u001a0\n\u000eStringMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a-\n\u000bIntMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0005:\u00028\u0001\u001a.\n\fLongMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\u0003\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0003:\u00028\u0001\u001a1\n\u000fBooleanMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\b\u0012\r\n\u0005value\u0018\u0002 \u0001(\b:\u00028\u0001\u001a/\n\rFloatMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0002:\u00028\u0001\u001a0\n\u000eDoubleMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0001:\u00028\u0001\u001al\n\fEnumMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012K\n\u0005value\u0018\u0002 \u0001(\u000e2<.org.apache.flink.formats.protobuf.testproto.NullTest.Corpus:\u00028\u0001\u001ay\n\u000fMessageMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012U\n\u0005value\u0018\u0002 \u0001(\u000b2F.org.apache.flink.formats.protobuf.testproto.NullTest.InnerMessageTest:\u00028\u0001\u001a/\n\rBytesMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\f:\u00028\u0001\u001a(\n\u0010InnerMessageTest\u0012\t\n\u0001a\u0018\u0001 \u0001(\u0005\u0012\t\n\u0001b\u0018\u0002 \u0001(\u0003\"Z\n\u0006Corpus\u0012\r\n\tUNIVERSAL\u0010\u0000\u0012\u0007\n\u0003WEB\u0010\u0001\u0012\n\n\u0006IMAGES\u0010\u0002\u0012\t\n\u0005LOCAL\u0010\u0003\u0012\b\n\u0004NEWS\u0010\u0004\u0012\f\n\bPRODUCTS\u0010\u0005\u0012\t\n\u0005VIDEO\u0010\u0007B/\n+org.apache.flink.formats.protobuf.testprotoP\u0001"};
      descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
         descriptorData, new Descriptors.FileDescriptor[0]);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor = getDescriptor()
         .getMessageTypes().get(0);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor,
         new String[]{"StringMap", "IntMap", "LongMap", "BooleanMap", "FloatMap", "DoubleMap", "EnumMap", "MessageMap", "BytesMap", "StringArray", "IntArray", "LongArray", "BooleanArray", "FloatArray", "DoubleArray", "EnumArray", "MessageArray", "BytesArray"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_StringMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(0);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_StringMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_StringMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_IntMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(1);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_IntMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_IntMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_LongMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(2);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_LongMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_LongMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BooleanMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(3);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BooleanMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BooleanMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_FloatMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(4);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_FloatMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_FloatMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_DoubleMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(5);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_DoubleMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_DoubleMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_EnumMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(6);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_EnumMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_EnumMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_MessageMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(7);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_MessageMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_MessageMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BytesMapEntry_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(8);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BytesMapEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_BytesMapEntry_descriptor,
         new String[]{"Key", "Value"});
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_InnerMessageTest_descriptor = internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_descriptor
         .getNestedTypes().get(9);
      internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_InnerMessageTest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
         internal_static_org_apache_flink_formats_protobuf_testproto_NullTest_InnerMessageTest_descriptor,
         new String[]{"A", "B"});
   }

   private NullTestOuterClass() {
   }

   public static void registerAllExtensions(
      ExtensionRegistryLite registry
   ) {
   }

   public static void registerAllExtensions(
      ExtensionRegistry registry
   ) {
      registerAllExtensions((ExtensionRegistryLite) registry);
   }

   public static Descriptors.FileDescriptor getDescriptor() {
      return descriptor;
   }
}
