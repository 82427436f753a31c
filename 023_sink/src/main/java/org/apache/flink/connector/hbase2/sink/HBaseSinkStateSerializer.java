/*
 * Turns each buffered Put or Delete into protobuf bytes for checkpoint state and back again; the
 * base serializer decides how these bytes are laid out around them.
 */
package org.apache.flink.connector.hbase2.sink;

import java.io.IOException;

import org.apache.flink.connector.base.sink.writer.RetryableAsyncSinkWriterStateSerializer;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Mutation;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.shaded.protobuf.ProtobufUtil;
import org.apache.hadoop.hbase.shaded.protobuf.generated.ClientProtos;

public class HBaseSinkStateSerializer extends RetryableAsyncSinkWriterStateSerializer<Mutation> {
    @Override
    protected byte[] serializeRequest(Mutation mutation) throws IOException {
        // The mutation type is chosen from the runtime class; any mutation that is neither a Put
        // nor a Delete stops serialization with an exception.
        ClientProtos.MutationProto.MutationType type;
        if (mutation instanceof Put) {
            type = ClientProtos.MutationProto.MutationType.PUT;
        } else if (mutation instanceof Delete) {
            type = ClientProtos.MutationProto.MutationType.DELETE;
        } else {
            throw new IllegalArgumentException("Only Put and Delete are supported in Flink HBase connector");
        }
        return ProtobufUtil.toMutation(type, mutation).toByteArray();
    }

    @Override
    protected Mutation deserializeRequest(byte[] requestBytes) throws IOException {
        ClientProtos.MutationProto mutationProto = ClientProtos.MutationProto.parseFrom(requestBytes);
        // The mutation type is read back from the protobuf message itself, so no type marker is
        // stored outside it.
        return ProtobufUtil.toMutation(mutationProto);
    }

    @Override
    public int getVersion() {
        // Version 0 is the format this class writes and reads.
        return 0;
    }
}
