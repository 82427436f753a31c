/*
 * Builds the runtime descriptor of a protobuf file once, when the class is initialized, and
 * exposes it through getDescriptor. The static block parses serialized descriptor data against the
 * descriptor.proto file it depends on. It then looks up each top-level message by position and
 * each nested Key/Value type through its parent, and pairs every descriptor with a
 * FieldAccessorTable that names its fields. Finally it binds privilegeExtObj to the file's first
 * extension, which registerAllExtensions hands to a registry so parsers can decode it. Every
 * static field is written only inside that block, in that order.
 */
package io.milvus.grpc;

/**
 * Final and holding only static members, so it works as a single holder for file-level descriptor
 * state with nothing tied to an instance.
 */
public final class CommonProto {
    /**
     * Private and empty, so the class cannot be instantiated from outside, and every member is
     * reached statically.
     */
    private CommonProto() {}
    /**
     * Adds the one extension declared here to a lite registry. A parser given that registry can
     * read privilegeExtObj on MessageOptions as a typed value rather than treating it as an
     * unrecognised field.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
        // Calling a static method first completes class initialization, so by this point the
        // static block has already run and the extension added here has its descriptor bound.
        registry.add(io.milvus.grpc.CommonProto.privilegeExtObj);
    }

    /**
     * Overload for the full registry type. Because ExtensionRegistry extends
     * ExtensionRegistryLite, both overloads end up on the same single code path.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
        // The cast steers overload resolution to the lite version. Without it the call would pick
        // this same method and recurse until the stack overflows.
        registerAllExtensions(
                (com.google.protobuf.ExtensionRegistryLite) registry);
    }
    /**
     * A compile-time constant, so code that reads it gets the value inlined and does not trigger
     * initialization of this class. Changing the value therefore needs those callers recompiled
     * too.
     */
    public static final int PRIVILEGE_EXT_OBJ_FIELD_NUMBER = 1001;
    /**
     * <code>extend .google.protobuf.MessageOptions { ... }</code>
     */
    public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
            com.google.protobuf.DescriptorProtos.MessageOptions,
            io.milvus.grpc.PrivilegeExt> privilegeExtObj = com.google.protobuf.GeneratedMessage
            .newFileScopedGeneratedExtension(
                    io.milvus.grpc.PrivilegeExt.class,
                    io.milvus.grpc.PrivilegeExt.getDefaultInstance());
    /**
     * Status message descriptor, taken as top-level message 0 of the file. As a blank static final
     * it must be assigned exactly once in the static block, or the class does not compile.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_Status_descriptor;
    /**
     * Package-private, so other classes in the same package can reach it while code outside the
     * package cannot. It is built over six accessor names.
     */
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_Status_fieldAccessorTable;
    /**
     * Descriptor of the Key/Value type nested in Status. It is reached through the Status
     * descriptor rather than the file, so it can only be set after Status.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_Status_ExtraInfoEntry_descriptor;
    /**
     * Accessor table for the nested Status entry type, with two names, Key and Value.
     */
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_Status_ExtraInfoEntry_fieldAccessorTable;
    /**
     * KeyValuePair descriptor, top-level message 1. Nested types never take a top-level position,
     * so the Status entry type does not shift it.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_KeyValuePair_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_KeyValuePair_fieldAccessorTable;
    /**
     * KeyDataPair descriptor, top-level message 2.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_KeyDataPair_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_KeyDataPair_fieldAccessorTable;
    /**
     * Blob descriptor, top-level message 3; its table holds a single name.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_Blob_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_Blob_fieldAccessorTable;
    /**
     * PlaceholderValue descriptor, top-level message 4; its table holds four names.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_PlaceholderValue_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_PlaceholderValue_fieldAccessorTable;
    /**
     * PlaceholderGroup descriptor, top-level message 5.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_PlaceholderGroup_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_PlaceholderGroup_fieldAccessorTable;
    /**
     * Address descriptor, top-level message 6.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_Address_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_Address_fieldAccessorTable;
    /**
     * MsgBase descriptor, top-level message 7, which also serves as parent for one nested
     * Key/Value type.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_MsgBase_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_MsgBase_fieldAccessorTable;
    /**
     * Descriptor of the type nested in MsgBase, looked up from the MsgBase descriptor and
     * therefore assigned after it.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_MsgBase_PropertiesEntry_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_MsgBase_PropertiesEntry_fieldAccessorTable;
    /**
     * ReplicateInfo descriptor, top-level message 8.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ReplicateInfo_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ReplicateInfo_fieldAccessorTable;
    /**
     * MsgHeader descriptor, top-level message 9.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_MsgHeader_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_MsgHeader_fieldAccessorTable;
    /**
     * DMLMsgHeader descriptor, top-level message 10.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_DMLMsgHeader_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_DMLMsgHeader_fieldAccessorTable;
    /**
     * PrivilegeExt descriptor, top-level message 11. The same message class is the value type of
     * privilegeExtObj.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_PrivilegeExt_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_PrivilegeExt_fieldAccessorTable;
    /**
     * SegmentStats descriptor, top-level message 12.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_SegmentStats_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_SegmentStats_fieldAccessorTable;
    /**
     * ClientInfo descriptor, top-level message 13, which also serves as parent for one nested
     * Key/Value type.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ClientInfo_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ClientInfo_fieldAccessorTable;
    /**
     * Descriptor of the type nested in ClientInfo, set from its parent's nested types.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ClientInfo_ReservedEntry_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ClientInfo_ReservedEntry_fieldAccessorTable;
    /**
     * Metrics descriptor, top-level message 14.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_Metrics_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_Metrics_fieldAccessorTable;
    /**
     * OperationMetrics descriptor, top-level message 15, which also serves as parent for one
     * nested type.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_OperationMetrics_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_OperationMetrics_fieldAccessorTable;
    /**
     * Descriptor of the type nested in OperationMetrics, set from its parent's nested types.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_OperationMetrics_CollectionMetricsEntry_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_OperationMetrics_CollectionMetricsEntry_fieldAccessorTable;
    /**
     * ClientCommand descriptor, top-level message 16.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ClientCommand_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ClientCommand_fieldAccessorTable;
    /**
     * CommandReply descriptor, top-level message 17.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_CommandReply_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_CommandReply_fieldAccessorTable;
    /**
     * ServerInfo descriptor, top-level message 18, which also serves as parent for one nested
     * Key/Value type.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ServerInfo_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ServerInfo_fieldAccessorTable;
    /**
     * Descriptor of the type nested in ServerInfo, set from its parent's nested types.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ServerInfo_ReservedEntry_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ServerInfo_ReservedEntry_fieldAccessorTable;
    /**
     * NodeInfo descriptor, top-level message 19.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_NodeInfo_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_NodeInfo_fieldAccessorTable;
    /**
     * ReplicateConfiguration descriptor, top-level message 20.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ReplicateConfiguration_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ReplicateConfiguration_fieldAccessorTable;
    /**
     * ConnectionParam descriptor, top-level message 21.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ConnectionParam_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ConnectionParam_fieldAccessorTable;
    /**
     * Descriptor of top-level message 22; its table holds three names.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_MilvusCluster_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_MilvusCluster_fieldAccessorTable;
    /**
     * CrossClusterTopology descriptor, top-level message 23.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_CrossClusterTopology_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_CrossClusterTopology_fieldAccessorTable;
    /**
     * MessageID descriptor, top-level message 24.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_MessageID_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_MessageID_fieldAccessorTable;
    /**
     * ImmutableMessage descriptor, top-level message 25, which also serves as parent for one
     * nested Key/Value type.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ImmutableMessage_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ImmutableMessage_fieldAccessorTable;
    /**
     * Descriptor of the type nested in ImmutableMessage, set from its parent's nested types.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ImmutableMessage_PropertiesEntry_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ImmutableMessage_PropertiesEntry_fieldAccessorTable;
    /**
     * ReplicateCheckpoint descriptor, top-level message 26.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_ReplicateCheckpoint_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_ReplicateCheckpoint_fieldAccessorTable;
    /**
     * HighlightData descriptor, top-level message 27.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_HighlightData_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_HighlightData_fieldAccessorTable;
    /**
     * HighlightResult descriptor, top-level message 28.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_HighlightResult_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_HighlightResult_fieldAccessorTable;
    /**
     * Highlighter descriptor, top-level message 29, the last top-level position used.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_milvus_proto_common_Highlighter_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_milvus_proto_common_Highlighter_fieldAccessorTable;

    /**
     * Returns the file descriptor built in the static block. Outside callers never see it unset,
     * because invoking this static method first completes class initialization.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    /**
     * Written once in the static block and only read afterwards, by getDescriptor and by the
     * lookups that follow the build step.
     */
    private static  com.google.protobuf.Descriptors.FileDescriptor
            descriptor;
    static {
        // A single string made of adjacent literals, which Java joins into one constant. The
        // escapes stand for raw bytes of a serialized file descriptor, so the split points mean
        // nothing, and changing any character corrupts the data the library parses next.
        String[] descriptorData = {
                "\n\014common.proto\022\023milvus.proto.common\032 goog" +
                        "le/protobuf/descriptor.proto\"\363\001\n\006Status\0226" +
                        "\n\nerror_code\030\001 \001(\0162\036.milvus.proto.common" +
                        ".ErrorCodeB\002\030\001\022\016\n\006reason\030\002 \001(\t\022\014\n\004code\030" +
                        "\003 \001(\005\022\021\n\tretriable\030\004 \001(\010\022\016\n\006detail\030\005 \001(\t" +
                        "\022>\n\nextra_info\030\006 \003(\0132*.milvus.proto.comm" +
                        "on.Status.ExtraInfoEntry\0320\n\016ExtraInfoEnt" +
                        "ry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"*\n\014Ke" +
                        "yValuePair\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t\"" +
                        "(\n\013KeyDataPair\022\013\n\003key\030\001 \001(\t\022\014\n\004data\030\002 \001(" +
                        "\014\"\025\n\004Blob\022\r\n\005value\030\001 \001(\014\"z\n\020PlaceholderV" +
                        "alue\022\013\n\003tag\030\001 \001(\t\0222\n\004type\030\002 \001(\0162$.milvus" +
                        ".proto.common.PlaceholderType\022\016\n\006values\030" +
                        "\003 \003(\014\022\025\n\relement_level\030\004 \001(\010\"O\n\020Placehol" +
                        "derGroup\022;\n\014placeholders\030\001 \003(\0132%.milvus." +
                        "proto.common.PlaceholderValue\"#\n\007Address" +
                        "\022\n\n\002ip\030\001 \001(\t\022\014\n\004port\030\002 \001(\003\"\263\002\n\007MsgBase\022." +
                        "\n\010msg_type\030\001 \001(\0162\034.milvus.proto.common.M" +
                        "sgType\022\r\n\005msgID\030\002 \001(\003\022\021\n\ttimestamp\030\003 \001(\004" +
                        "\022\020\n\010sourceID\030\004 \001(\003\022\020\n\010targetID\030\005 \001(\003\022@\n\n" +
                        "properties\030\006 \003(\0132,.milvus.proto.common.M" +
                        "sgBase.PropertiesEntry\022=\n\rreplicateInfo\030" +
                        "\007 \001(\0132\".milvus.proto.common.ReplicateInf" +
                        "oB\002\030\001\0321\n\017PropertiesEntry\022\013\n\003key\030\001 \001(\t\022\r\n" +
                        "\005value\030\002 \001(\t:\0028\001\"S\n\rReplicateInfo\022\023\n\013isRe" +
                        "plicate\030\001 \001(\010\022\024\n\014msgTimestamp\030\002 \001(\004\022\023\n\013r" +
                        "eplicateID\030\003 \001(\t:\002\030\001\"7\n\tMsgHeader\022*\n\004bas" +
                        "e\030\001 \001(\0132\034.milvus.proto.common.MsgBase\"M\n\014" +
                        "DMLMsgHeader\022*\n\004base\030\001 \001(\0132\034.milvus.prot" +
                        "o.common.MsgBase\022\021\n\tshardName\030\002 \001(\t\"\273\001\n\014" +
                        "PrivilegeExt\0224\n\013object_type\030\001 \001(\0162\037.milv" +
                        "us.proto.common.ObjectType\022>\n\020object_pri" +
                        "vilege\030\002 \001(\0162$.milvus.proto.common.Objec" +
                        "tPrivilege\022\031\n\021object_name_index\030\003 \001(\005\022\032\n" +
                        "\022object_name_indexs\030\004 \001(\005\"2\n\014SegmentStat" +
                        "s\022\021\n\tSegmentID\030\001 \001(\003\022\017\n\007NumRows\030\002 \001(\003\"\325\001" +
                        "\n\nClientInfo\022\020\n\010sdk_type\030\001 \001(\t\022\023\n\013sdk_ve" +
                        "rsion\030\002 \001(\t\022\022\n\nlocal_time\030\003 \001(\t\022\014\n\004user\030" +
                        "\004 \001(\t\022\014\n\004host\030\005 \001(\t\022?\n\010reserved\030\006 \003(\0132-." +
                        "milvus.proto.common.ClientInfo.ReservedE" +
                        "ntry\032/\n\rReservedEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005va" +
                        "lue\030\002 \001(\t:\0028\001\"\224\001\n\007Metrics\022\025\n\rrequest_cou" +
                        "nt\030\001 \001(\003\022\025\n\rsuccess_count\030\002 \001(\003\022\023\n\013error_" +
                        "count\030\003 \001(\003\022\026\n\016avg_latency_ms\030\004 \001(\001\022\026\n\016p9" +
                        "9_latency_ms\030\005 \001(\001\022\026\n\016max_latency_ms\030\006 \001" +
                        "(\001\"\205\002\n\020OperationMetrics\022\021\n\toperation\030\001 \001" +
                        "(\t\022,\n\006global\030\002 \001(\0132\034.milvus.proto.common" +
                        ".Metrics\022X\n\022collection_metrics\030\003 \003(\0132<.m" +
                        "ilvus.proto.common.OperationMetrics.Coll" +
                        "ectionMetricsEntry\032V\n\026CollectionMetricsE" +
                        "ntry\022\013\n\003key\030\001 \001(\t\022+\n\005value\030\002 \001(\0132\034.milvu" +
                        "s.proto.common.Metrics:\0028\001\"\211\001\n\rClientComm" +
                        "and\022\022\n\ncommand_id\030\001 \001(\t\022\024\n\014command_type\030" +
                        "\002 \001(\t\022\017\n\007payload\030\003 \001(\014\022\023\n\013create_time\030\004 \001" +
                        "(\003\022\022\n\npersistent\030\005 \001(\010\022\024\n\ftarget_scope\030\006 " +
                        "\001(\t\"[\n\014CommandReply\022\022\n\ncommand_id\030\001 \001(\t\022\017" +
                        "\n\007success\030\002 \001(\010\022\025\n\rerror_message\030\003 \001(\t\022\017" +
                        "\n\007payload\030\004 \001(\014\"\343\001\n\nServerInfo\022\022\n\nbuild_" +
                        "tags\030\001 \001(\t\022\022\n\nbuild_time\030\002 \001(\t\022\022\n\ngit_com" +
                        "mit\030\003 \001(\t\022\022\n\ngo_version\030\004 \001(\t\022\023\n\013deploy_" +
                        "mode\030\005 \001(\t\022?\n\010reserved\030\006 \003(\0132-.milvus.pro" +
                        "to.common.ServerInfo.ReservedEntry\032/\n\rRe" +
                        "servedEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\002" +
                        "8\001\">\n\010NodeInfo\022\017\n\007node_id\030\001 \001(\003\022\017\n\007addres" +
                        "s\030\002 \001(\t\022\020\n\010hostname\030\003 \001(\t\"\231\001\n\026ReplicateCo" +
                        "nfiguration\0224\n\010clusters\030\001 \003(\0132\".milvus.p" +
                        "roto.common.MilvusCluster\022I\n\026cross_clust" +
                        "er_topology\030\002 \003(\0132).milvus.proto.common." +
                        "CrossClusterTopology\"-\n\017ConnectionParam\022" +
                        "\013\n\003uri\030\001 \001(\t\022\r\n\005token\030\002 \001(\t\"v\n\rMilvusClus" +
                        "ter\022\022\n\ncluster_id\030\001 \001(\t\022>\n\020connection_par" +
                        "am\030\002 \001(\0132$.milvus.proto.common.Connectio" +
                        "nParam\022\021\n\tpchannels\030\003 \003(\t\"L\n\024CrossCluster" +
                        "Topology\022\031\n\021source_cluster_id\030\001 \001(\t\022\031\n\021ta" +
                        "rget_cluster_id\030\002 \001(\t\"G\n\tMessageID\022\n\n\002id" +
                        "\030\001 \001(\t\022.\n\010WAL_name\030\002 \001(\0162\034.milvus.proto." +
                        "common.WALName\"\315\001\n\020ImmutableMessage\022*\n\002id" +
                        "\030\001 \001(\0132\036.milvus.proto.common.MessageID\022\017\n" +
                        "\007payload\030\002 \001(\014\022I\n\nproperties\030\003 \003(\01325.milv" +
                        "us.proto.common.ImmutableMessage.Propert" +
                        "iesEntry\0321\n\017PropertiesEntry\022\013\n\003key\030\001 \001(\t" +
                        "\022\r\n\005value\030\002 \001(\t:\0028\001\"\202\001\n\023ReplicateCheckpoi" +
                        "nt\022\022\n\ncluster_id\030\001 \001(\t\022\020\n\010pchannel\030\002 \001(\t" +
                        "\0222\n\nmessage_id\030\003 \001(\0132\036.milvus.proto.comm" +
                        "on.MessageID\022\021\n\ttime_tick\030\004 \001(\004\"2\n\rHigh" +
                        "lightData\022\021\n\tfragments\030\001 \003(\t\022\016\n\006scores\030\002" +
                        " \003(\002\"X\n\017HighlightResult\022\022\n\nfield_name\030\001 \001" +
                        "(\t\0221\n\005datas\030\002 \003(\0132\".milvus.proto.common.H" +
                        "ighlightData\"r\n\013Highlighter\0220\n\004type\030\001 \001(\016" +
                        "2\".milvus.proto.common.HighlightType\0221\n\006" +
                        "params\030\002 \003(\0132!.milvus.proto.common.KeyVa" +
                        "luePair*\335\013\n\tErrorCode\022\013\n\007Success\020\000\022\023\n\017U" +
                        "nexpectedError\020\001\022\021\n\rConnectFailed\020\002\022\024\n\020" +
                        "PermissionDenied\020\003\022\027\n\023CollectionNotExist" +
                        "s\020\004\022\023\n\017IllegalArgument\020\005\022\024\n\020IllegalDimen" +
                        "sion\020\007\022\024\n\020IllegalIndexType\020\010\022\031\n\025IllegalCo" +
                        "llectionName\020\t\022\017\n\013IllegalTOPK\020\n\022\024\n\020Illeg" +
                        "alRowRecord\020\013\022\023\n\017IllegalVectorID\020\014\022\027\n\023Il" +
                        "legalSearchResult\020\r\022\020\n\014FileNotFound\020\016\022\016\n" +
                        "\nMetaFailed\020\017\022\017\n\013CacheFailed\020\020\022\026\n\022Cannot" +
                        "CreateFolder\020\021\022\024\n\020CannotCreateFile\020\022\022\026\n\022" +
                        "CannotDeleteFolder\020\023\022\024\n\020CannotDeleteFile" +
                        "\020\024\022\023\n\017BuildIndexError\020\025\022\020\n\014IllegalNLIST\020\026" +
                        "\022\025\n\021IllegalMetricType\020\027\022\017\n\013OutOfMemory\020\030\022" +
                        "\021\n\rIndexNotExist\020\031\022\023\n\017EmptyCollection\020\032\022\033" +
                        "\n\027UpdateImportTaskFailure\020\033\022\032\n\026Collectio" +
                        "nNameNotFound\020\034\022\033\n\027CreateCredentialFailu" +
                        "re\020\035\022\033\n\027UpdateCredentialFailure\020\036\022\033\n\027Del" +
                        "eteCredentialFailure\020\037\022\030\n\024GetCredentialF" +
                        "ailure\020 \022\030\n\024ListCredUsersFailure\020!\022\022\n\016Ge" +
                        "tUserFailure\020\"\022\025\n\021CreateRoleFailure\020#\022\023\n\017" +
                        "DropRoleFailure\020$\022\032\n\026OperateUserRoleFail" +
                        "ure\020%\022\025\n\021SelectRoleFailure\020&\022\025\n\021SelectUse" +
                        "rFailure\020\'\022\031\n\025SelectResourceFailure\020(\022\033\n\027" +
                        "OperatePrivilegeFailure\020)\022\026\n\022SelectGrant" +
                        "Failure\020*\022!\n\035RefreshPolicyInfoCacheFailu" +
                        "re\020+\022\025\n\021ListPolicyFailure\020,\022\022\n\016NotShardLe" +
                        "ader\020-\022\026\n\022NoReplicaAvailable\020.\022\023\n\017Segment" +
                        "NotFound\020/\022\r\n\tForceDeny\0200\022\r\n\tRateLimit\0201" +
                        "\022\022\n\016NodeIDNotMatch\0202\022\024\n\020UpsertAutoIDTrue" +
                        "\0203\022\034\n\030InsufficientMemoryToLoad\0204\022\030\n\024Memor" +
                        "yQuotaExhausted\0205\022\026\n\022DiskQuotaExhausted\020" +
                        "6\022\025\n\021TimeTickLongDelay\0207\022\021\n\rNotReadyServe" +
                        "\0208\022\033\n\027NotReadyCoordActivating\0209\022\037\n\033Create" +
                        "PrivilegeGroupFailure\020:\022\035\n\031DropPrivilege" +
                        "GroupFailure\020;\022\036\n\032ListPrivilegeGroupsFai" +
                        "lure\020<\022 \n\034OperatePrivilegeGroupFailure\020=" +
                        "\022\022\n\016SchemaMismatch\020>\022\017\n\013DataCoordNA\020d\022\022\n\r" +
                        "DDRequestRace\020\350\007\032\002\030\001*c\n\nIndexState\022\022\n\016In" +
                        "dexStateNone\020\000\022\014\n\010Unissued\020\001\022\016\n\nInProgres" +
                        "s\020\002\022\014\n\010Finished\020\003\022\n\n\006Failed\020\004\022\t\n\005Retry\020\005" +
                        "*\202\001\n\014SegmentState\022\024\n\020SegmentStateNone\020\000\022\014" +
                        "\n\010NotExist\020\001\022\013\n\007Growing\020\002\022\n\n\006Sealed\020\003\022\013\n" +
                        "\007Flushed\020\004\022\014\n\010Flushing\020\005\022\013\n\007Dropped\020\006\022\r\n" +
                        "\tImporting\020\007*2\n\014SegmentLevel\022\n\n\006Legacy\020\000" +
                        "\022\006\n\002L0\020\001\022\006\n\002L1\020\002\022\006\n\002L2\020\003*\305\002\n\017Placeholder" +
                        "Type\022\010\n\004None\020\000\022\020\n\014BinaryVector\020d\022\017\n\013Floa" +
                        "tVector\020e\022\021\n\rFloat16Vector\020f\022\022\n\016BFloat16" +
                        "Vector\020g\022\025\n\021SparseFloatVector\020h\022\016\n\nInt8Ve" +
                        "ctor\020i\022\t\n\005Int64\020\005\022\013\n\007VarChar\020\025\022\030\n\023EmbLis" +
                        "tBinaryVector\020\254\002\022\027\n\022EmbListFloatVector\020\255" +
                        "\002\022\031\n\024EmbListFloat16Vector\020\256\002\022\032\n\025EmbListBF" +
                        "loat16Vector\020\257\002\022\035\n\030EmbListSparseFloatVec" +
                        "tor\020\260\002\022\026\n\021EmbListInt8Vector\020\261\002*\231\027\n\007MsgTyp" +
                        "e\022\r\n\tUndefined\020\000\022\024\n\020CreateCollection\020d\022\022" +
                        "\n\016DropCollection\020e\022\021\n\rHasCollection\020f\022\026\n\022" +
                        "DescribeCollection\020g\022\023\n\017ShowCollections\020" +
                        "h\022\024\n\020GetSystemConfigs\020i\022\022\n\016LoadCollection" +
                        "\020j\022\025\n\021ReleaseCollection\020k\022\017\n\013CreateAlias\020" +
                        "l\022\r\n\tDropAlias\020m\022\016\n\nAlterAlias\020n\022\023\n\017Alte" +
                        "rCollection\020o\022\024\n\020RenameCollection\020p\022\021\n\rD" +
                        "escribeAlias\020q\022\017\n\013ListAliases\020r\022\030\n\024Alter" +
                        "CollectionField\020s\022\031\n\025AddCollectionFuncti" +
                        "on\020t\022\033\n\027AlterCollectionFunction\020u\022\032\n\026Dro" +
                        "pCollectionFunction\020v\022\026\n\022TruncateCollect" +
                        "ion\020w\022\024\n\017CreatePartition\020\310\001\022\022\n\rDropPartit" +
                        "ion\020\311\001\022\021\n\014HasPartition\020\312\001\022\026\n\021DescribePart" +
                        "ition\020\313\001\022\023\n\016ShowPartitions\020\314\001\022\023\n\016LoadPart" +
                        "itions\020\315\001\022\026\n\021ReleasePartitions\020\316\001\022\021\n\014Show" +
                        "Segments\020\372\001\022\024\n\017DescribeSegment\020\373\001\022\021\n\014Loa" +
                        "dSegments\020\374\001\022\024\n\017ReleaseSegments\020\375\001\022\024\n\017Han" +
                        "doffSegments\020\376\001\022\030\n\023LoadBalanceSegments\020\377" +
                        "\001\022\025\n\020DescribeSegments\020\200\002\022\034\n\027FederListInde" +
                        "xedSegment\020\201\002\022\"\n\035FederDescribeSegmentInd" +
                        "exData\020\202\002\022\020\n\013CreateIndex\020\254\002\022\022\n\rDescribeIn" +
                        "dex\020\255\002\022\016\n\tDropIndex\020\256\002\022\027\n\022GetIndexStatist" +
                        "ics\020\257\002\022\017\n\nAlterIndex\020\260\002\022\013\n\006Insert\020\220\003\022\013\n\006" +
                        "Delete\020\221\003\022\n\n\005Flush\020\222\003\022\027\n\022ResendSegmentStat" +
                        "s\020\223\003\022\013\n\006Upsert\020\224\003\022\020\n\013ManualFlush\020\225\003\022\021\n\fF" +
                        "lushSegment\020\226\003\022\022\n\rCreateSegment\020\227\003\022\013\n\006Imp" +
                        "ort\020\230\003\022\r\n\010FlushAll\020\231\003\022\013\n\006Search\020\364\003\022\021\n\014Se" +
                        "archResult\020\365\003\022\022\n\rGetIndexState\020\366\003\022\032\n\025GetI" +
                        "ndexBuildProgress\020\367\003\022\034\n\027GetCollectionSta" +
                        "tistics\020\370\003\022\033\n\026GetPartitionStatistics\020\371\003\022\r" +
                        "\n\010Retrieve\020\372\003\022\023\n\016RetrieveResult\020\373\003\022\024\n\017Wat" +
                        "chDmChannels\020\374\003\022\025\n\020RemoveDmChannels\020\375\003\022\027" +
                        "\n\022WatchQueryChannels\020\376\003\022\030\n\023RemoveQueryCha" +
                        "nnels\020\377\003\022\035\n\030SealedSegmentsChangeInfo\020\200\004\022" +
                        "\027\n\022WatchDeltaChannels\020\201\004\022\024\n\017GetShardLeade" +
                        "rs\020\202\004\022\020\n\013GetReplicas\020\203\004\022\023\n\016UnsubDmChanne" +
                        "l\020\204\004\022\024\n\017GetDistribution\020\205\004\022\025\n\020SyncDistrib" +
                        "ution\020\206\004\022\020\n\013RunAnalyzer\020\207\004\022\020\n\013SegmentInfo" +
                        "\020\330\004\022\017\n\nSystemInfo\020\331\004\022\024\n\017GetRecoveryInfo\020\332" +
                        "\004\022\024\n\017GetSegmentState\020\333\004\022\r\n\010TimeTick\020\260\t\022\023\n" +
                        "\016QueryNodeStats\020\261\t\022\016\n\tLoadIndex\020\262\t\022\016\n\tReq" +
                        "uestID\020\263\t\022\017\n\nRequestTSO\020\264\t\022\024\n\017AllocateSe" +
                        "gment\020\265\t\022\026\n\021SegmentStatistics\020\266\t\022\025\n\020Segme" +
                        "ntFlushDone\020\267\t\022\017\n\nDataNodeTt\020\270\t\022\014\n\007Connec" +
                        "t\020\271\t\022\024\n\017ListClientInfos\020\272\t\022\023\n\016AllocTimest" +
                        "amp\020\273\t\022\022\n\tReplicate\020\274\t\032\002\010\001\022\025\n\020CreateCred" +
                        "ential\020\334\013\022\022\n\rGetCredential\020\335\013\022\025\n\020DeleteCr" +
                        "edential\020\336\013\022\025\n\020UpdateCredential\020\337\013\022\026\n\021Lis" +
                        "tCredUsernames\020\340\013\022\017\n\nCreateRole\020\300\014\022\r\n\010Dro" +
                        "pRole\020\301\014\022\024\n\017OperateUserRole\020\302\014\022\017\n\nSelectR" +
                        "ole\020\303\014\022\017\n\nSelectUser\020\304\014\022\023\n\016SelectResource" +
                        "\020\305\014\022\025\n\020OperatePrivilege\020\306\014\022\020\n\013SelectGrant" +
                        "\020\307\014\022\033\n\026RefreshPolicyInfoCache\020\310\014\022\017\n\nList" +
                        "Policy\020\311\014\022\031\n\024CreatePrivilegeGroup\020\312\014\022\027\n\022" +
                        "DropPrivilegeGroup\020\313\014\022\030\n\023ListPrivilegeGr" +
                        "oups\020\314\014\022\032\n\025OperatePrivilegeGroup\020\315\014\022\027\n\022O" +
                        "peratePrivilegeV2\020\316\014\022\030\n\023CreateResourceGr" +
                        "oup\020\244\r\022\026\n\021DropResourceGroup\020\245\r\022\027\n\022ListRes" +
                        "ourceGroups\020\246\r\022\032\n\025DescribeResourceGroup\020" +
                        "\247\r\022\021\n\014TransferNode\020\250\r\022\024\n\017TransferReplica\020" +
                        "\251\r\022\031\n\024UpdateResourceGroups\020\252\r\022\023\n\016CreateDa" +
                        "tabase\020\211\016\022\021\n\014DropDatabase\020\212\016\022\022\n\rListDatab" +
                        "ases\020\213\016\022\022\n\rAlterDatabase\020\214\016\022\025\n\020DescribeDa" +
                        "tabase\020\215\016\022\027\n\022AddCollectionField\020\354\016\022\r\n\010Alt" +
                        "erWAL\020\320\017\022\023\n\016CreateSnapshot\020\264\020\022\021\n\014DropSnap" +
                        "shot\020\265\020\022\022\n\rListSnapshots\020\266\020\022\025\n\020DescribeSn" +
                        "apshot\020\267\020\022\024\n\017RestoreSnapshot\020\270\020\022\034\n\027GetRes" +
                        "toreSnapshotState\020\271\020\022\034\n\027ListRestoreSnaps" +
                        "hotJobs\020\272\020\022\024\n\017PinSnapshotData\020\273\020\022\026\n\021Unpin" +
                        "SnapshotData\020\274\020\022\032\n\025AlterCollectionSchema" +
                        "\020\230\021\022\036\n\031RefreshExternalCollection\020\374\021\022)\n$Ge" +
                        "tRefreshExternalCollectionProgress\020\375\021\022&\n" +
                        "!ListRefreshExternalCollectionJobs\020\376\021*\"\n" +
                        "\007DslType\022\007\n\003Dsl\020\000\022\016\n\nBoolExprV1\020\001*B\n\017Comp" +
                        "actionState\022\021\n\rUndefiedState\020\000\022\r\n\tExecut" +
                        "ing\020\001\022\r\n\tCompleted\020\002*X\n\020ConsistencyLevel\022" +
                        "\n\n\006Strong\020\000\022\013\n\007Session\020\001\022\013\n\007Bounded\020\002\022\016\n" +
                        "\nEventually\020\003\022\016\n\nCustomized\020\004*\236\001\n\013Import" +
                        "State\022\021\n\rImportPending\020\000\022\020\n\014ImportFailed" +
                        "\020\001\022\021\n\rImportStarted\020\002\022\023\n\017ImportPersisted" +
                        "\020\005\022\021\n\rImportFlushed\020\010\022\023\n\017ImportCompleted\020" +
                        "\006\022\032\n\026ImportFailedAndCleaned\020\007*2\n\nObjectTy" +
                        "pe\022\016\n\nCollection\020\000\022\n\n\006Global\020\001\022\010\n\004User\020\002" +
                        "*\354\023\n\017ObjectPrivilege\022\020\n\014PrivilegeAll\020\000\022\035\n" +
                        "\031PrivilegeCreateCollection\020\001\022\033\n\027Privilege" +
                        "DropCollection\020\002\022\037\n\033PrivilegeDescribeCol" +
                        "lection\020\003\022\034\n\030PrivilegeShowCollections\020\004\022\021" +
                        "\n\rPrivilegeLoad\020\005\022\024\n\020PrivilegeRelease\020\006\022\027" +
                        "\n\023PrivilegeCompaction\020\007\022\023\n\017PrivilegeInser" +
                        "t\020\010\022\023\n\017PrivilegeDelete\020\t\022\032\n\026PrivilegeGetS" +
                        "tatistics\020\n\022\030\n\024PrivilegeCreateIndex\020\013\022\030\n" +
                        "\024PrivilegeIndexDetail\020\014\022\026\n\022PrivilegeDropI" +
                        "ndex\020\r\022\023\n\017PrivilegeSearch\020\016\022\022\n\016PrivilegeF" +
                        "lush\020\017\022\022\n\016PrivilegeQuery\020\020\022\030\n\024PrivilegeLo" +
                        "adBalance\020\021\022\023\n\017PrivilegeImport\020\022\022\034\n\030Privi" +
                        "legeCreateOwnership\020\023\022\027\n\023PrivilegeUpdate" +
                        "User\020\024\022\032\n\026PrivilegeDropOwnership\020\025\022\034\n\030Pri" +
                        "vilegeSelectOwnership\020\026\022\034\n\030PrivilegeManag" +
                        "eOwnership\020\027\022\027\n\023PrivilegeSelectUser\020\030\022\023\n\017" +
                        "PrivilegeUpsert\020\031\022 \n\034PrivilegeCreateResou" +
                        "rceGroup\020\032\022\036\n\032PrivilegeDropResourceGroup" +
                        "\020\033\022\"\n\036PrivilegeDescribeResourceGroup\020\034\022\037" +
                        "\n\033PrivilegeListResourceGroups\020\035\022\031\n\025Privil" +
                        "egeTransferNode\020\036\022\034\n\030PrivilegeTransferRe" +
                        "plica\020\037\022\037\n\033PrivilegeGetLoadingProgress\020 " +
                        "\022\031\n\025PrivilegeGetLoadState\020!\022\035\n\031PrivilegeR" +
                        "enameCollection\020\"\022\033\n\027PrivilegeCreateDatab" +
                        "ase\020#\022\031\n\025PrivilegeDropDatabase\020$\022\032\n\026Privi" +
                        "legeListDatabases\020%\022\025\n\021PrivilegeFlushAll\020" +
                        "&\022\034\n\030PrivilegeCreatePartition\020\'\022\032\n\026Privil" +
                        "egeDropPartition\020(\022\033\n\027PrivilegeShowPartit" +
                        "ions\020)\022\031\n\025PrivilegeHasPartition\020*\022\032\n\026Priv" +
                        "ilegeGetFlushState\020+\022\030\n\024PrivilegeCreateAl" +
                        "ias\020,\022\026\n\022PrivilegeDropAlias\020-\022\032\n\026Privileg" +
                        "eDescribeAlias\020.\022\030\n\024PrivilegeListAliases" +
                        "\020/\022!\n\035PrivilegeUpdateResourceGroups\0200\022\032\n\026" +
                        "PrivilegeAlterDatabase\0201\022\035\n\031PrivilegeDesc" +
                        "ribeDatabase\0202\022\027\n\023PrivilegeBackupRBAC\0203\022\030" +
                        "\n\024PrivilegeRestoreRBAC\0204\022\032\n\026PrivilegeGrou" +
                        "pReadOnly\0205\022\033\n\027PrivilegeGroupReadWrite\0206\022" +
                        "\027\n\023PrivilegeGroupAdmin\0207\022!\n\035PrivilegeCrea" +
                        "tePrivilegeGroup\0208\022\037\n\033PrivilegeDropPrivi" +
                        "legeGroup\0209\022 \n\034PrivilegeListPrivilegeGro" +
                        "ups\020:\022\"\n\036PrivilegeOperatePrivilegeGroup\020;" +
                        "\022!\n\035PrivilegeGroupClusterReadOnly\020<\022\"\n\036Pr" +
                        "ivilegeGroupClusterReadWrite\020=\022\036\n\032Privile" +
                        "geGroupClusterAdmin\020>\022\"\n\036PrivilegeGroupD" +
                        "atabaseReadOnly\020?\022#\n\037PrivilegeGroupDataba" +
                        "seReadWrite\020@\022\037\n\033PrivilegeGroupDatabaseAd" +
                        "min\020A\022$\n PrivilegeGroupCollectionReadOnly" +
                        "\020B\022%\n!PrivilegeGroupCollectionReadWrite\020C" +
                        "\022!\n\035PrivilegeGroupCollectionAdmin\020D\022\036\n\032Pr" +
                        "ivilegeGetImportProgress\020E\022\027\n\023PrivilegeLi" +
                        "stImport\020F\022\037\n\033PrivilegeAddCollectionField" +
                        "\020G\022\034\n\030PrivilegeAddFileResource\020H\022\037\n\033Privi" +
                        "legeRemoveFileResource\020I\022\036\n\032PrivilegeLis" +
                        "tFileResources\020J\022)\n%PrivilegeUpdateReplic" +
                        "ateConfiguration\020N\022\033\n\027PrivilegeCreateSna" +
                        "pshot\020O\022\031\n\025PrivilegeDropSnapshot\020P\022\035\n\031Pri" +
                        "vilegeDescribeSnapshot\020Q\022\032\n\026PrivilegeLis" +
                        "tSnapshots\020R\022\034\n\030PrivilegeRestoreSnapshot" +
                        "\020S\022\"\n\036PrivilegeAlterCollectionSchema\020T\022&\n" +
                        "\"PrivilegeGetReplicateConfiguration\020U\022&\n\"" +
                        "PrivilegeRefreshExternalCollection\020V\022\034\n\030P" +
                        "rivilegePinSnapshotData\020W\022\036\n\032PrivilegeUn" +
                        "pinSnapshotData\020X*S\n\tStateCode\022\020\n\014Initia" +
                        "lizing\020\000\022\013\n\007Healthy\020\001\022\014\n\010Abnormal\020\002\022\013\n\007S" +
                        "tandBy\020\003\022\014\n\010Stopping\020\004*c\n\tLoadState\022\025\n\021Lo" +
                        "adStateNotExist\020\000\022\024\n\020LoadStateNotLoad\020\001\022" +
                        "\024\n\020LoadStateLoading\020\002\022\023\n\017LoadStateLoaded\020" +
                        "\003*!\n\014LoadPriority\022\010\n\004HIGH\020\000\022\007\n\003LOW\020\001*U\n\007W" +
                        "ALName\022\013\n\007Unknown\020\000\022\013\n\007RocksMQ\020\001\022\n\n\006Puls" +
                        "ar\020\002\022\t\n\005Kafka\020\003\022\016\n\nWoodPecker\020\004\022\t\n\004Test\020\347" +
                        "\007**\n\rHighlightType\022\013\n\007Lexical\020\000\022\014\n\010Semanti" +
                        "c\020\001:^\n\021privilege_ext_obj\022\037.google.protobu" +
                        "f.MessageOptions\030\351\007 \001(\0132!.milvus.proto.c" +
                        "ommon.PrivilegeExtBm\n\016io.milvus.grpcB\013Co" +
                        "mmonProtoP\001Z4github.com/milvus-io/milvus-" +
                        "proto/go-api/v2/commonpb\240\001\001\252\002\022Milvus.Client.Grpc" +
                        "b\006proto3"
        };
        // Parses the data into a FileDescriptor, resolved against the descriptor.proto file, which
        // is passed as the only dependency because the extension extends MessageOptions from it.
        // Any unchecked exception thrown here surfaces as ExceptionInInitializerError, and this
        // class then cannot be used.
        descriptor = com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[] {
                                com.google.protobuf.DescriptorProtos.getDescriptor(),
                        });
        // Top-level messages are indexed in declared order, so position 0 must be Status. If a
        // message were declared ahead of it, every later index would shift and each field would
        // hold the wrong descriptor.
        internal_static_milvus_proto_common_Status_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names pair with the descriptor's fields in order: ErrorCode with the first field and
        // ExtraInfo with the sixth. The count of names has to match the message's field count for
        // the table to line up when it is resolved.
        internal_static_milvus_proto_common_Status_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_Status_descriptor,
                new String[] { "ErrorCode", "Reason", "Code", "Retriable", "Detail", "ExtraInfo", });
        // Reads from the Status descriptor assigned just above, so this step has to come after it.
        // Index 0 picks the first type nested in Status.
        internal_static_milvus_proto_common_Status_ExtraInfoEntry_descriptor =
                internal_static_milvus_proto_common_Status_descriptor.getNestedTypes().get(0);
        // Key then Value, one name for each of the nested type's two fields.
        internal_static_milvus_proto_common_Status_ExtraInfoEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_Status_ExtraInfoEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 1 follows Status directly. The nested entry type just bound lives in Status's own
        // list, not the file's, so it does not push this index to 2.
        internal_static_milvus_proto_common_KeyValuePair_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // The same two names as the Status entry table, but this is a separate table over a
        // separate descriptor; no table is shared between types here.
        internal_static_milvus_proto_common_KeyValuePair_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_KeyValuePair_descriptor,
                new String[] { "Key", "Value", });
        // Index 2, the third top-level message.
        internal_static_milvus_proto_common_KeyDataPair_descriptor =
                getDescriptor().getMessageTypes().get(2);
        // Accessor names come from field names, so renaming a field changes the name expected in
        // this array.
        internal_static_milvus_proto_common_KeyDataPair_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_KeyDataPair_descriptor,
                new String[] { "Key", "Data", });
        // Index 3, the fourth top-level message.
        internal_static_milvus_proto_common_Blob_descriptor =
                getDescriptor().getMessageTypes().get(3);
        // The trailing comma inside the array initializer is legal Java and adds no element, so
        // this array has length one.
        internal_static_milvus_proto_common_Blob_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_Blob_descriptor,
                new String[] { "Value", });
        // Index 4, the fifth top-level message.
        internal_static_milvus_proto_common_PlaceholderValue_descriptor =
                getDescriptor().getMessageTypes().get(4);
        // Four names for four fields, kept in the message's field order.
        internal_static_milvus_proto_common_PlaceholderValue_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_PlaceholderValue_descriptor,
                new String[] { "Tag", "Type", "Values", "ElementLevel", });
        // Index 5, the sixth top-level message.
        internal_static_milvus_proto_common_PlaceholderGroup_descriptor =
                getDescriptor().getMessageTypes().get(5);
        // One name for the message's single field.
        internal_static_milvus_proto_common_PlaceholderGroup_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_PlaceholderGroup_descriptor,
                new String[] { "Placeholders", });
        // Index 6, the seventh top-level message.
        internal_static_milvus_proto_common_Address_descriptor =
                getDescriptor().getMessageTypes().get(6);
        // Ip is paired with the first field and Port with the second.
        internal_static_milvus_proto_common_Address_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_Address_descriptor,
                new String[] { "Ip", "Port", });
        // Index 7. The nested lookup for MsgBase below depends on this descriptor being set first.
        internal_static_milvus_proto_common_MsgBase_descriptor =
                getDescriptor().getMessageTypes().get(7);
        // Seven names, the largest table built here, matched to MsgBase's fields from MsgType
        // through ReplicateInfo.
        internal_static_milvus_proto_common_MsgBase_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_MsgBase_descriptor,
                new String[] { "MsgType", "MsgID", "Timestamp", "SourceID", "TargetID", "Properties", "ReplicateInfo", });
        // Uses the MsgBase descriptor from two steps earlier. Swapping these statements would read
        // an unassigned static field and fail with a NullPointerException during initialization.
        internal_static_milvus_proto_common_MsgBase_PropertiesEntry_descriptor =
                internal_static_milvus_proto_common_MsgBase_descriptor.getNestedTypes().get(0);
        // Key then Value, one name for each of the nested type's two fields.
        internal_static_milvus_proto_common_MsgBase_PropertiesEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_MsgBase_PropertiesEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 8 comes straight after MsgBase's 7; the type nested in MsgBase takes no top-level
        // slot.
        internal_static_milvus_proto_common_ReplicateInfo_descriptor =
                getDescriptor().getMessageTypes().get(8);
        // Three names for IsReplicate, MsgTimestamp and ReplicateID, in field order.
        internal_static_milvus_proto_common_ReplicateInfo_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ReplicateInfo_descriptor,
                new String[] { "IsReplicate", "MsgTimestamp", "ReplicateID", });
        // Index 9, the tenth top-level message.
        internal_static_milvus_proto_common_MsgHeader_descriptor =
                getDescriptor().getMessageTypes().get(9);
        // One name, Base, for the message's single field.
        internal_static_milvus_proto_common_MsgHeader_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_MsgHeader_descriptor,
                new String[] { "Base", });
        // Index 10, the eleventh top-level message.
        internal_static_milvus_proto_common_DMLMsgHeader_descriptor =
                getDescriptor().getMessageTypes().get(10);
        // Base first and ShardName second, following field order.
        internal_static_milvus_proto_common_DMLMsgHeader_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_DMLMsgHeader_descriptor,
                new String[] { "Base", "ShardName", });
        // Index 11. This is the message-type descriptor of PrivilegeExt; the extension's own field
        // descriptor is bound separately at the end of the block.
        internal_static_milvus_proto_common_PrivilegeExt_descriptor =
                getDescriptor().getMessageTypes().get(11);
        // Four names, including ObjectNameIndex and ObjectNameIndexs as two distinct accessors.
        internal_static_milvus_proto_common_PrivilegeExt_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_PrivilegeExt_descriptor,
                new String[] { "ObjectType", "ObjectPrivilege", "ObjectNameIndex", "ObjectNameIndexs", });
        // Index 12, the thirteenth top-level message.
        internal_static_milvus_proto_common_SegmentStats_descriptor =
                getDescriptor().getMessageTypes().get(12);
        // SegmentID and NumRows, in field order.
        internal_static_milvus_proto_common_SegmentStats_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_SegmentStats_descriptor,
                new String[] { "SegmentID", "NumRows", });
        // Index 13. ClientInfo is also the parent for the nested lookup a few steps below.
        internal_static_milvus_proto_common_ClientInfo_descriptor =
                getDescriptor().getMessageTypes().get(13);
        // Six names; the last, Reserved, covers the field whose type is the nested entry.
        internal_static_milvus_proto_common_ClientInfo_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ClientInfo_descriptor,
                new String[] { "SdkType", "SdkVersion", "LocalTime", "User", "Host", "Reserved", });
        // Reads ClientInfo's nested types, so it has to follow the ClientInfo assignment.
        internal_static_milvus_proto_common_ClientInfo_ReservedEntry_descriptor =
                internal_static_milvus_proto_common_ClientInfo_descriptor.getNestedTypes().get(0);
        // Key then Value, one name for each of the nested type's two fields.
        internal_static_milvus_proto_common_ClientInfo_ReservedEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ClientInfo_ReservedEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 14. ClientInfo's nested type takes no top-level slot, so Metrics follows
        // ClientInfo's 13 directly.
        internal_static_milvus_proto_common_Metrics_descriptor =
                getDescriptor().getMessageTypes().get(14);
        // Six names, from RequestCount through MaxLatencyMs, in field order.
        internal_static_milvus_proto_common_Metrics_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_Metrics_descriptor,
                new String[] { "RequestCount", "SuccessCount", "ErrorCount", "AvgLatencyMs", "P99LatencyMs", "MaxLatencyMs", });
        // Index 15, the sixteenth top-level message.
        internal_static_milvus_proto_common_OperationMetrics_descriptor =
                getDescriptor().getMessageTypes().get(15);
        // Operation, Global and CollectionMetrics, in field order.
        internal_static_milvus_proto_common_OperationMetrics_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_OperationMetrics_descriptor,
                new String[] { "Operation", "Global", "CollectionMetrics", });
        // Reads OperationMetrics's nested types, so it has to follow the OperationMetrics
        // assignment.
        internal_static_milvus_proto_common_OperationMetrics_CollectionMetricsEntry_descriptor =
                internal_static_milvus_proto_common_OperationMetrics_descriptor.getNestedTypes().get(0);
        // Key then Value, one name for each of the nested type's two fields.
        internal_static_milvus_proto_common_OperationMetrics_CollectionMetricsEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_OperationMetrics_CollectionMetricsEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 16, again unaffected by the type nested in OperationMetrics.
        internal_static_milvus_proto_common_ClientCommand_descriptor =
                getDescriptor().getMessageTypes().get(16);
        // Six names, from CommandId through TargetScope.
        internal_static_milvus_proto_common_ClientCommand_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ClientCommand_descriptor,
                new String[] { "CommandId", "CommandType", "Payload", "CreateTime", "Persistent", "TargetScope", });
        // Index 17, the eighteenth top-level message.
        internal_static_milvus_proto_common_CommandReply_descriptor =
                getDescriptor().getMessageTypes().get(17);
        // Four names, from CommandId through Payload.
        internal_static_milvus_proto_common_CommandReply_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_CommandReply_descriptor,
                new String[] { "CommandId", "Success", "ErrorMessage", "Payload", });
        // Index 18. ServerInfo is the parent for the next nested lookup.
        internal_static_milvus_proto_common_ServerInfo_descriptor =
                getDescriptor().getMessageTypes().get(18);
        // Six names; Reserved is the last and covers the field typed by the nested entry.
        internal_static_milvus_proto_common_ServerInfo_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ServerInfo_descriptor,
                new String[] { "BuildTags", "BuildTime", "GitCommit", "GoVersion", "DeployMode", "Reserved", });
        // Reads ServerInfo's nested types, so it has to follow the ServerInfo assignment.
        internal_static_milvus_proto_common_ServerInfo_ReservedEntry_descriptor =
                internal_static_milvus_proto_common_ServerInfo_descriptor.getNestedTypes().get(0);
        // Key then Value, one name for each of the nested type's two fields.
        internal_static_milvus_proto_common_ServerInfo_ReservedEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ServerInfo_ReservedEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 19, the twentieth top-level message.
        internal_static_milvus_proto_common_NodeInfo_descriptor =
                getDescriptor().getMessageTypes().get(19);
        // NodeId, Address and Hostname, in field order.
        internal_static_milvus_proto_common_NodeInfo_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_NodeInfo_descriptor,
                new String[] { "NodeId", "Address", "Hostname", });
        // Index 20, the twenty-first top-level message.
        internal_static_milvus_proto_common_ReplicateConfiguration_descriptor =
                getDescriptor().getMessageTypes().get(20);
        // Clusters and CrossClusterTopology, in field order.
        internal_static_milvus_proto_common_ReplicateConfiguration_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ReplicateConfiguration_descriptor,
                new String[] { "Clusters", "CrossClusterTopology", });
        // Index 21, the twenty-second top-level message.
        internal_static_milvus_proto_common_ConnectionParam_descriptor =
                getDescriptor().getMessageTypes().get(21);
        // Uri and Token, in field order.
        internal_static_milvus_proto_common_ConnectionParam_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ConnectionParam_descriptor,
                new String[] { "Uri", "Token", });
        // Index 22, the twenty-third top-level message.
        internal_static_milvus_proto_common_MilvusCluster_descriptor =
                getDescriptor().getMessageTypes().get(22);
        // ClusterId, ConnectionParam and Pchannels, in field order.
        internal_static_milvus_proto_common_MilvusCluster_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_MilvusCluster_descriptor,
                new String[] { "ClusterId", "ConnectionParam", "Pchannels", });
        // Index 23, the twenty-fourth top-level message.
        internal_static_milvus_proto_common_CrossClusterTopology_descriptor =
                getDescriptor().getMessageTypes().get(23);
        // SourceClusterId and TargetClusterId, in field order.
        internal_static_milvus_proto_common_CrossClusterTopology_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_CrossClusterTopology_descriptor,
                new String[] { "SourceClusterId", "TargetClusterId", });
        // Index 24, the twenty-fifth top-level message.
        internal_static_milvus_proto_common_MessageID_descriptor =
                getDescriptor().getMessageTypes().get(24);
        // Id and WALName, in field order.
        internal_static_milvus_proto_common_MessageID_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_MessageID_descriptor,
                new String[] { "Id", "WALName", });
        // Index 25. ImmutableMessage is the parent for the next nested lookup.
        internal_static_milvus_proto_common_ImmutableMessage_descriptor =
                getDescriptor().getMessageTypes().get(25);
        // Id, Payload and Properties, in field order.
        internal_static_milvus_proto_common_ImmutableMessage_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ImmutableMessage_descriptor,
                new String[] { "Id", "Payload", "Properties", });
        // Reads ImmutableMessage's nested types, so it has to follow the ImmutableMessage
        // assignment.
        internal_static_milvus_proto_common_ImmutableMessage_PropertiesEntry_descriptor =
                internal_static_milvus_proto_common_ImmutableMessage_descriptor.getNestedTypes().get(0);
        // Key then Value, one name for each of the nested type's two fields.
        internal_static_milvus_proto_common_ImmutableMessage_PropertiesEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ImmutableMessage_PropertiesEntry_descriptor,
                new String[] { "Key", "Value", });
        // Index 26, the twenty-seventh top-level message.
        internal_static_milvus_proto_common_ReplicateCheckpoint_descriptor =
                getDescriptor().getMessageTypes().get(26);
        // ClusterId, Pchannel, MessageId and TimeTick, in field order.
        internal_static_milvus_proto_common_ReplicateCheckpoint_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_ReplicateCheckpoint_descriptor,
                new String[] { "ClusterId", "Pchannel", "MessageId", "TimeTick", });
        // Index 27, the twenty-eighth top-level message.
        internal_static_milvus_proto_common_HighlightData_descriptor =
                getDescriptor().getMessageTypes().get(27);
        // Fragments and Scores, in field order.
        internal_static_milvus_proto_common_HighlightData_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_HighlightData_descriptor,
                new String[] { "Fragments", "Scores", });
        // Index 28, the twenty-ninth top-level message.
        internal_static_milvus_proto_common_HighlightResult_descriptor =
                getDescriptor().getMessageTypes().get(28);
        // FieldName and Datas, in field order.
        internal_static_milvus_proto_common_HighlightResult_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_HighlightResult_descriptor,
                new String[] { "FieldName", "Datas", });
        // Index 29 is the last lookup, so 30 top-level and 6 nested types are bound here, 36
        // descriptor and table pairs in all. A get beyond the file's message count would throw
        // IndexOutOfBoundsException and abort initialization.
        internal_static_milvus_proto_common_Highlighter_descriptor =
                getDescriptor().getMessageTypes().get(29);
        // Type and Params, in field order.
        internal_static_milvus_proto_common_Highlighter_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_milvus_proto_common_Highlighter_descriptor,
                new String[] { "Type", "Params", });
        // Binds the extension object, which was created earlier in textual order with no
        // descriptor, to the first extension of the built file. This must run after the build
        // step, and before any registry use reads the extension.
        privilegeExtObj.internalInit(descriptor.getExtensions().get(0));
        // The returned descriptor is discarded; the call only makes sure the descriptor.proto
        // holder class is initialized by the end of this block.
        com.google.protobuf.DescriptorProtos.getDescriptor();
    }
}
