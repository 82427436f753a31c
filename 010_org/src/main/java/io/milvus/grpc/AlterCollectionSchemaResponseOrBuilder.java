package io.milvus.grpc;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read view shared by the message and its builder, so code can accept either one.
 */
public interface AlterCollectionSchemaResponseOrBuilder extends
    MessageOrBuilder {

  /**
   * @return Whether the alterStatus field is set.
   */
  boolean hasAlterStatus();
  /**
   * @return The alterStatus.
   */
  Status getAlterStatus();
  /**
   * On a builder this can return the nested builder without building it.
   */
  StatusOrBuilder getAlterStatusOrBuilder();

  /**
   * @return Whether the indexStatus field is set.
   */
  boolean hasIndexStatus();
  /**
   * @return The indexStatus.
   */
  Status getIndexStatus();
  StatusOrBuilder getIndexStatusOrBuilder();
}
