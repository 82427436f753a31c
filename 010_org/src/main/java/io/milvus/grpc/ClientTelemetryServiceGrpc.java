/*
 * Provides the gRPC client and server bindings for a telemetry service with four unary calls: a
 * client heartbeat, a telemetry lookup, and pushing and deleting client commands. Each call has a
 * method descriptor that is built on first use and then cached, and both sides share it. The three
 * stub kinds (callback, blocking, future) open calls with these descriptors on a channel. On the
 * server side, bindService pairs each descriptor with a MethodHandlers instance that dispatches by
 * integer id onto an AsyncService implementation. All lazy descriptors are built under the same
 * class lock, and getServiceDescriptor pulls in all four, so any entry point initializes them.
 */
package io.milvus.grpc;

@io.milvus.shaded.io.grpc.stub.annotations.GrpcGenerated
public final class ClientTelemetryServiceGrpc {

  /**
   * The class holds only static members and nested types, so the private constructor keeps it from
   * being instantiated.
   */
  private ClientTelemetryServiceGrpc() {}

  /**
   * Prefix of every full method name; generateFullMethodName joins it with '/', giving for example
   * "milvus.proto.milvus.ClientTelemetryService/ClientHeartbeat". gRPC servers route calls by this
   * full name, so it must match the server's proto package and service exactly.
   */
  public static final String SERVICE_NAME = "milvus.proto.milvus.ClientTelemetryService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.ClientHeartbeatRequest,
      io.milvus.grpc.ClientHeartbeatResponse> getClientHeartbeatMethod;

  /**
   * The annotation repeats the name, message types and unary kind that the method body builds into
   * the descriptor, so this metadata can be read by reflection without running the builder.
   */
  @io.milvus.shaded.io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ClientHeartbeat",
      requestType = io.milvus.grpc.ClientHeartbeatRequest.class,
      responseType = io.milvus.grpc.ClientHeartbeatResponse.class,
      methodType = io.milvus.shaded.io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.ClientHeartbeatRequest,
      io.milvus.grpc.ClientHeartbeatResponse> getClientHeartbeatMethod() {
    // The volatile field is read once into this local, so the fast path costs a single volatile
    // read and the value returned is the same one that was checked.
    io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.ClientHeartbeatRequest, io.milvus.grpc.ClientHeartbeatResponse> getClientHeartbeatMethod;
    // First check without the lock: once the descriptor exists, every later caller returns it
    // without synchronizing.
    if ((getClientHeartbeatMethod = ClientTelemetryServiceGrpc.getClientHeartbeatMethod) == null) {
      // Every lazy getter and getServiceDescriptor lock on the class object, so only one thread at
      // a time builds any descriptor.
      synchronized (ClientTelemetryServiceGrpc.class) {
        // Second check under the lock: another thread may have built the descriptor while this one
        // waited, and without the recheck two different descriptor instances could be handed out.
        if ((getClientHeartbeatMethod = ClientTelemetryServiceGrpc.getClientHeartbeatMethod) == null) {
          // UNARY means one request and one response. The marshallers use the default instances to
          // parse and serialize protobuf bytes. The schema supplier lets reflection find the proto
          // definition of this method. The chained assignment publishes the field and fills the
          // local in one step.
          ClientTelemetryServiceGrpc.getClientHeartbeatMethod = getClientHeartbeatMethod =
              io.milvus.shaded.io.grpc.MethodDescriptor.<io.milvus.grpc.ClientHeartbeatRequest, io.milvus.grpc.ClientHeartbeatResponse>newBuilder()
              .setType(io.milvus.shaded.io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.milvus.shaded.io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "ClientHeartbeat"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.milvus.shaded.io.grpc.protobuf.ProtoUtils.marshaller(
                  io.milvus.grpc.ClientHeartbeatRequest.getDefaultInstance()))
              .setResponseMarshaller(io.milvus.shaded.io.grpc.protobuf.ProtoUtils.marshaller(
                  io.milvus.grpc.ClientHeartbeatResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ClientTelemetryServiceMethodDescriptorSupplier("ClientHeartbeat"))
              .build();
        }
      }
    }
    // The result is never null here, because either the first check or the locked block filled the
    // local.
    return getClientHeartbeatMethod;
  }

  /**
   * Cache for the GetClientTelemetry descriptor. It is volatile so that a descriptor written
   * inside the synchronized block is seen fully built by threads that read it outside the lock.
   */
  private static volatile io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.GetClientTelemetryRequest,
      io.milvus.grpc.GetClientTelemetryResponse> getGetClientTelemetryMethod;

  @io.milvus.shaded.io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetClientTelemetry",
      requestType = io.milvus.grpc.GetClientTelemetryRequest.class,
      responseType = io.milvus.grpc.GetClientTelemetryResponse.class,
      methodType = io.milvus.shaded.io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.GetClientTelemetryRequest,
      io.milvus.grpc.GetClientTelemetryResponse> getGetClientTelemetryMethod() {
    io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.GetClientTelemetryRequest, io.milvus.grpc.GetClientTelemetryResponse> getGetClientTelemetryMethod;
    // The same double-checked pattern as getClientHeartbeatMethod is used here; only the method
    // name and the request and response types differ.
    if ((getGetClientTelemetryMethod = ClientTelemetryServiceGrpc.getGetClientTelemetryMethod) == null) {
      synchronized (ClientTelemetryServiceGrpc.class) {
        if ((getGetClientTelemetryMethod = ClientTelemetryServiceGrpc.getGetClientTelemetryMethod) == null) {
          // The string passed to the schema supplier must equal the method name used in the full
          // name, because the supplier later looks the method up in the proto file by that string.
          ClientTelemetryServiceGrpc.getGetClientTelemetryMethod = getGetClientTelemetryMethod =
              io.milvus.shaded.io.grpc.MethodDescriptor.<io.milvus.grpc.GetClientTelemetryRequest, io.milvus.grpc.GetClientTelemetryResponse>newBuilder()
              .setType(io.milvus.shaded.io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.milvus.shaded.io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetClientTelemetry"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.milvus.shaded.io.grpc.protobuf.ProtoUtils.marshaller(
                  io.milvus.grpc.GetClientTelemetryRequest.getDefaultInstance()))
              .setResponseMarshaller(io.milvus.shaded.io.grpc.protobuf.ProtoUtils.marshaller(
                  io.milvus.grpc.GetClientTelemetryResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ClientTelemetryServiceMethodDescriptorSupplier("GetClientTelemetry"))
              .build();
        }
      }
    }
    // Returns the cached or newly built descriptor.
    return getGetClientTelemetryMethod;
  }

  /**
   * Cache for the PushClientCommand descriptor; it stays null until getPushClientCommandMethod
   * first runs.
   */
  private static volatile io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.PushClientCommandRequest,
      io.milvus.grpc.PushClientCommandResponse> getPushClientCommandMethod;

  @io.milvus.shaded.io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "PushClientCommand",
      requestType = io.milvus.grpc.PushClientCommandRequest.class,
      responseType = io.milvus.grpc.PushClientCommandResponse.class,
      methodType = io.milvus.shaded.io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.PushClientCommandRequest,
      io.milvus.grpc.PushClientCommandResponse> getPushClientCommandMethod() {
    io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.PushClientCommandRequest, io.milvus.grpc.PushClientCommandResponse> getPushClientCommandMethod;
    // The fast path returns the cached descriptor with no locking.
    if ((getPushClientCommandMethod = ClientTelemetryServiceGrpc.getPushClientCommandMethod) == null) {
      synchronized (ClientTelemetryServiceGrpc.class) {
        if ((getPushClientCommandMethod = ClientTelemetryServiceGrpc.getPushClientCommandMethod) == null) {
          // This descriptor has the same shape as the others: a unary call named
          // "PushClientCommand" under SERVICE_NAME, with protobuf marshallers for the push request
          // and response messages.
          ClientTelemetryServiceGrpc.getPushClientCommandMethod = getPushClientCommandMethod =
              io.milvus.shaded.io.grpc.MethodDescriptor.<io.milvus.grpc.PushClientCommandRequest, io.milvus.grpc.PushClientCommandResponse>newBuilder()
              .setType(io.milvus.shaded.io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.milvus.shaded.io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "PushClientCommand"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.milvus.shaded.io.grpc.protobuf.ProtoUtils.marshaller(
                  io.milvus.grpc.PushClientCommandRequest.getDefaultInstance()))
              .setResponseMarshaller(io.milvus.shaded.io.grpc.protobuf.ProtoUtils.marshaller(
                  io.milvus.grpc.PushClientCommandResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ClientTelemetryServiceMethodDescriptorSupplier("PushClientCommand"))
              .build();
        }
      }
    }
    return getPushClientCommandMethod;
  }

  /**
   * Cache for the DeleteClientCommand descriptor, filled once under the class lock.
   */
  private static volatile io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.DeleteClientCommandRequest,
      io.milvus.grpc.DeleteClientCommandResponse> getDeleteClientCommandMethod;

  @io.milvus.shaded.io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteClientCommand",
      requestType = io.milvus.grpc.DeleteClientCommandRequest.class,
      responseType = io.milvus.grpc.DeleteClientCommandResponse.class,
      methodType = io.milvus.shaded.io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.DeleteClientCommandRequest,
      io.milvus.grpc.DeleteClientCommandResponse> getDeleteClientCommandMethod() {
    io.milvus.shaded.io.grpc.MethodDescriptor<io.milvus.grpc.DeleteClientCommandRequest, io.milvus.grpc.DeleteClientCommandResponse> getDeleteClientCommandMethod;
    // The fast path skips the lock after the first successful build.
    if ((getDeleteClientCommandMethod = ClientTelemetryServiceGrpc.getDeleteClientCommandMethod) == null) {
      synchronized (ClientTelemetryServiceGrpc.class) {
        if ((getDeleteClientCommandMethod = ClientTelemetryServiceGrpc.getDeleteClientCommandMethod) == null) {
          // The request and response marshallers must use the delete message types, because stubs
          // and server handlers cast payloads to exactly these classes.
          ClientTelemetryServiceGrpc.getDeleteClientCommandMethod = getDeleteClientCommandMethod =
              io.milvus.shaded.io.grpc.MethodDescriptor.<io.milvus.grpc.DeleteClientCommandRequest, io.milvus.grpc.DeleteClientCommandResponse>newBuilder()
              .setType(io.milvus.shaded.io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.milvus.shaded.io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "DeleteClientCommand"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.milvus.shaded.io.grpc.protobuf.ProtoUtils.marshaller(
                  io.milvus.grpc.DeleteClientCommandRequest.getDefaultInstance()))
              .setResponseMarshaller(io.milvus.shaded.io.grpc.protobuf.ProtoUtils.marshaller(
                  io.milvus.grpc.DeleteClientCommandResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ClientTelemetryServiceMethodDescriptorSupplier("DeleteClientCommand"))
              .build();
        }
      }
    }
    // Returns the cached or newly built descriptor.
    return getDeleteClientCommandMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ClientTelemetryServiceStub newStub(io.milvus.shaded.io.grpc.Channel channel) {
    // AbstractStub.newStub passes the channel and default call options to this factory, so a fresh
    // stub starts with no deadline or other per-call settings.
    io.milvus.shaded.io.grpc.stub.AbstractStub.StubFactory<ClientTelemetryServiceStub> factory =
      new io.milvus.shaded.io.grpc.stub.AbstractStub.StubFactory<ClientTelemetryServiceStub>() {
        @Override
        public ClientTelemetryServiceStub newStub(io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
          return new ClientTelemetryServiceStub(channel, callOptions);
        }
      };
    // The returned stub keeps the channel and sends every call through it.
    return ClientTelemetryServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static ClientTelemetryServiceBlockingStub newBlockingStub(
      io.milvus.shaded.io.grpc.Channel channel) {
    // This factory builds stubs whose calls block the calling thread until the reply or an error
    // arrives.
    io.milvus.shaded.io.grpc.stub.AbstractStub.StubFactory<ClientTelemetryServiceBlockingStub> factory =
      new io.milvus.shaded.io.grpc.stub.AbstractStub.StubFactory<ClientTelemetryServiceBlockingStub>() {
        @Override
        public ClientTelemetryServiceBlockingStub newStub(io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
          return new ClientTelemetryServiceBlockingStub(channel, callOptions);
        }
      };
    // The blocking stub starts with default call options.
    return ClientTelemetryServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ClientTelemetryServiceFutureStub newFutureStub(
      io.milvus.shaded.io.grpc.Channel channel) {
    // This factory builds stubs that return a ListenableFuture for each unary call.
    io.milvus.shaded.io.grpc.stub.AbstractStub.StubFactory<ClientTelemetryServiceFutureStub> factory =
      new io.milvus.shaded.io.grpc.stub.AbstractStub.StubFactory<ClientTelemetryServiceFutureStub>() {
        @Override
        public ClientTelemetryServiceFutureStub newStub(io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
          return new ClientTelemetryServiceFutureStub(channel, callOptions);
        }
      };
    // The future stub starts with default call options; copies with other options come from its
    // build method.
    return ClientTelemetryServiceFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   * Client telemetry service definition
   * </pre>
   */
  public interface AsyncService {

    /**
     * <pre>
     * Client heartbeat reporting interface
     * </pre>
     */
    default void clientHeartbeat(io.milvus.grpc.ClientHeartbeatRequest request,
        io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.ClientHeartbeatResponse> responseObserver) {
      // The default body answers with gRPC status UNIMPLEMENTED through the observer. An
      // implementation that overrides only some methods therefore still ends the other calls with
      // a clear status instead of leaving them open.
      io.milvus.shaded.io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getClientHeartbeatMethod(), responseObserver);
    }

    /**
     * <pre>
     * Get client telemetry information
     * </pre>
     */
    default void getClientTelemetry(io.milvus.grpc.GetClientTelemetryRequest request,
        io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.GetClientTelemetryResponse> responseObserver) {
      // The server replies UNIMPLEMENTED unless getClientTelemetry is overridden.
      io.milvus.shaded.io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetClientTelemetryMethod(), responseObserver);
    }

    /**
     * <pre>
     * Push client command
     * </pre>
     */
    default void pushClientCommand(io.milvus.grpc.PushClientCommandRequest request,
        io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.PushClientCommandResponse> responseObserver) {
      // The server replies UNIMPLEMENTED unless pushClientCommand is overridden.
      io.milvus.shaded.io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPushClientCommandMethod(), responseObserver);
    }

    /**
     * <pre>
     * Delete client command
     * </pre>
     */
    default void deleteClientCommand(io.milvus.grpc.DeleteClientCommandRequest request,
        io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.DeleteClientCommandResponse> responseObserver) {
      // The server replies UNIMPLEMENTED unless deleteClientCommand is overridden.
      io.milvus.shaded.io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteClientCommandMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service ClientTelemetryService.
   * <pre>
   * Client telemetry service definition
   * </pre>
   */
  public static abstract class ClientTelemetryServiceImplBase
      implements io.milvus.shaded.io.grpc.BindableService, AsyncService {

    /**
     * The method is final so subclasses cannot change the binding. It passes this object to the
     * static bindService, which registers all four methods with handlers that call this object's
     * overrides.
     */
    @Override public final io.milvus.shaded.io.grpc.ServerServiceDefinition bindService() {
      return ClientTelemetryServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service ClientTelemetryService.
   * <pre>
   * Client telemetry service definition
   * </pre>
   */
  public static final class ClientTelemetryServiceStub
      extends io.milvus.shaded.io.grpc.stub.AbstractAsyncStub<ClientTelemetryServiceStub> {
    /**
     * The constructor is private, so instances come only from the newStub factory or from build,
     * and each one carries a channel and call options.
     */
    private ClientTelemetryServiceStub(
        io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when it derives a copy with changed call options, such as a new
     * deadline, and the copy keeps this concrete stub type.
     */
    @Override
    protected ClientTelemetryServiceStub build(
        io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
      return new ClientTelemetryServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * Client heartbeat reporting interface
     * </pre>
     */
    public void clientHeartbeat(io.milvus.grpc.ClientHeartbeatRequest request,
        io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.ClientHeartbeatResponse> responseObserver) {
      // newCall creates a fresh call for each invocation with the stub's current options.
      // asyncUnaryCall then sends the single request and returns at once, and the response or
      // error later reaches responseObserver.
      io.milvus.shaded.io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getClientHeartbeatMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Get client telemetry information
     * </pre>
     */
    public void getClientTelemetry(io.milvus.grpc.GetClientTelemetryRequest request,
        io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.GetClientTelemetryResponse> responseObserver) {
      // This follows the same callback flow as clientHeartbeat, using the GetClientTelemetry
      // descriptor.
      io.milvus.shaded.io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetClientTelemetryMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Push client command
     * </pre>
     */
    public void pushClientCommand(io.milvus.grpc.PushClientCommandRequest request,
        io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.PushClientCommandResponse> responseObserver) {
      // This follows the same callback flow, using the PushClientCommand descriptor.
      io.milvus.shaded.io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPushClientCommandMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Delete client command
     * </pre>
     */
    public void deleteClientCommand(io.milvus.grpc.DeleteClientCommandRequest request,
        io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.DeleteClientCommandResponse> responseObserver) {
      // This follows the same callback flow, using the DeleteClientCommand descriptor.
      io.milvus.shaded.io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteClientCommandMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service ClientTelemetryService.
   * <pre>
   * Client telemetry service definition
   * </pre>
   */
  public static final class ClientTelemetryServiceBlockingStub
      extends io.milvus.shaded.io.grpc.stub.AbstractBlockingStub<ClientTelemetryServiceBlockingStub> {
    /**
     * The constructor is private, so instances come only from newBlockingStub or from build.
     */
    private ClientTelemetryServiceBlockingStub(
        io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The copy made here keeps the blocking behaviour and carries the new call options.
     */
    @Override
    protected ClientTelemetryServiceBlockingStub build(
        io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
      return new ClientTelemetryServiceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Client heartbeat reporting interface
     * </pre>
     */
    public io.milvus.grpc.ClientHeartbeatResponse clientHeartbeat(io.milvus.grpc.ClientHeartbeatRequest request) {
      // blockingUnaryCall waits on the calling thread for the single response. A failed call is
      // thrown as a StatusRuntimeException instead of being returned.
      return io.milvus.shaded.io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getClientHeartbeatMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Get client telemetry information
     * </pre>
     */
    public io.milvus.grpc.GetClientTelemetryResponse getClientTelemetry(io.milvus.grpc.GetClientTelemetryRequest request) {
      // This call blocks the same way as clientHeartbeat.
      return io.milvus.shaded.io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetClientTelemetryMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Push client command
     * </pre>
     */
    public io.milvus.grpc.PushClientCommandResponse pushClientCommand(io.milvus.grpc.PushClientCommandRequest request) {
      // This call blocks until the push response arrives or an error is thrown.
      return io.milvus.shaded.io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPushClientCommandMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Delete client command
     * </pre>
     */
    public io.milvus.grpc.DeleteClientCommandResponse deleteClientCommand(io.milvus.grpc.DeleteClientCommandRequest request) {
      // This call blocks until the delete response arrives or an error is thrown.
      return io.milvus.shaded.io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteClientCommandMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service ClientTelemetryService.
   * <pre>
   * Client telemetry service definition
   * </pre>
   */
  public static final class ClientTelemetryServiceFutureStub
      extends io.milvus.shaded.io.grpc.stub.AbstractFutureStub<ClientTelemetryServiceFutureStub> {
    /**
     * The constructor is private, so instances come only from newFutureStub or from build.
     */
    private ClientTelemetryServiceFutureStub(
        io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The copy made here keeps the future behaviour and carries the new call options.
     */
    @Override
    protected ClientTelemetryServiceFutureStub build(
        io.milvus.shaded.io.grpc.Channel channel, io.milvus.shaded.io.grpc.CallOptions callOptions) {
      return new ClientTelemetryServiceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Client heartbeat reporting interface
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<io.milvus.grpc.ClientHeartbeatResponse> clientHeartbeat(
        io.milvus.grpc.ClientHeartbeatRequest request) {
      // futureUnaryCall starts the call and returns at once. The future completes with the
      // response, or fails with the call's status error, and cancelling the future cancels the
      // call.
      return io.milvus.shaded.io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getClientHeartbeatMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Get client telemetry information
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<io.milvus.grpc.GetClientTelemetryResponse> getClientTelemetry(
        io.milvus.grpc.GetClientTelemetryRequest request) {
      // This returns a future for the telemetry lookup in the same way as clientHeartbeat.
      return io.milvus.shaded.io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetClientTelemetryMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Push client command
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<io.milvus.grpc.PushClientCommandResponse> pushClientCommand(
        io.milvus.grpc.PushClientCommandRequest request) {
      // This returns a future for the push call.
      return io.milvus.shaded.io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPushClientCommandMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Delete client command
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<io.milvus.grpc.DeleteClientCommandResponse> deleteClientCommand(
        io.milvus.grpc.DeleteClientCommandRequest request) {
      // This returns a future for the delete call.
      return io.milvus.shaded.io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteClientCommandMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids select the branch in MethodHandlers.invoke. Each registration in bindService pairs
   * one id with one descriptor, so a mismatch would cast requests to the wrong message class. The
   * values only need to be distinct.
   */
  private static final int METHODID_CLIENT_HEARTBEAT = 0;
  private static final int METHODID_GET_CLIENT_TELEMETRY = 1;
  private static final int METHODID_PUSH_CLIENT_COMMAND = 2;
  private static final int METHODID_DELETE_CLIENT_COMMAND = 3;

  /**
   * One instance is created per registered method. It implements all four handler shapes, but
   * bindService wraps every instance with asyncUnaryCall, so only the unary invoke is reached.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.milvus.shaded.io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.milvus.shaded.io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.milvus.shaded.io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.milvus.shaded.io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service object receives the dispatched calls, usually a ClientTelemetryServiceImplBase
     * subclass.
     */
    private final AsyncService serviceImpl;
    /**
     * This is one of the METHODID constants and is fixed for the life of the handler.
     */
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * The unchecked casts hold because bindService pairs each id with the descriptor whose request
     * marshaller produces that request type.
     */
    @Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.milvus.shaded.io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Each case forwards the request and observer to the matching AsyncService method and then
      // breaks.
      switch (methodId) {
        case METHODID_CLIENT_HEARTBEAT:
          serviceImpl.clientHeartbeat((io.milvus.grpc.ClientHeartbeatRequest) request,
              (io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.ClientHeartbeatResponse>) responseObserver);
          break;
        case METHODID_GET_CLIENT_TELEMETRY:
          serviceImpl.getClientTelemetry((io.milvus.grpc.GetClientTelemetryRequest) request,
              (io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.GetClientTelemetryResponse>) responseObserver);
          break;
        case METHODID_PUSH_CLIENT_COMMAND:
          serviceImpl.pushClientCommand((io.milvus.grpc.PushClientCommandRequest) request,
              (io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.PushClientCommandResponse>) responseObserver);
          break;
        case METHODID_DELETE_CLIENT_COMMAND:
          serviceImpl.deleteClientCommand((io.milvus.grpc.DeleteClientCommandRequest) request,
              (io.milvus.shaded.io.grpc.stub.StreamObserver<io.milvus.grpc.DeleteClientCommandResponse>) responseObserver);
          break;
        default:
          // The default is reached only for an id outside 0 to 3, which bindService never passes.
          throw new AssertionError();
      }
    }

    /**
     * This is the streaming form of invoke. None of the four methods is streaming, so it has no
     * cases, and any id reaches the default.
     */
    @Override
    @java.lang.SuppressWarnings("unchecked")
    public io.milvus.shaded.io.grpc.stub.StreamObserver<Req> invoke(
        io.milvus.shaded.io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * The server definition pairs each method descriptor with a unary handler carrying the matching
   * id. gRPC's build checks the added methods against the service descriptor's method list, so
   * adding a method means updating both this chain and getServiceDescriptor.
   */
  public static final io.milvus.shaded.io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.milvus.shaded.io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getClientHeartbeatMethod(),
          io.milvus.shaded.io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              io.milvus.grpc.ClientHeartbeatRequest,
              io.milvus.grpc.ClientHeartbeatResponse>(
                service, METHODID_CLIENT_HEARTBEAT)))
        .addMethod(
          getGetClientTelemetryMethod(),
          io.milvus.shaded.io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              io.milvus.grpc.GetClientTelemetryRequest,
              io.milvus.grpc.GetClientTelemetryResponse>(
                service, METHODID_GET_CLIENT_TELEMETRY)))
        .addMethod(
          getPushClientCommandMethod(),
          io.milvus.shaded.io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              io.milvus.grpc.PushClientCommandRequest,
              io.milvus.grpc.PushClientCommandResponse>(
                service, METHODID_PUSH_CLIENT_COMMAND)))
        .addMethod(
          getDeleteClientCommandMethod(),
          io.milvus.shaded.io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              io.milvus.grpc.DeleteClientCommandRequest,
              io.milvus.grpc.DeleteClientCommandResponse>(
                service, METHODID_DELETE_CLIENT_COMMAND)))
        .build();
  }

  /**
   * This base supplier exposes the proto file and service descriptors, so reflection and schema
   * lookups can reach the message definitions.
   */
  private static abstract class ClientTelemetryServiceBaseDescriptorSupplier
      implements io.milvus.shaded.io.grpc.protobuf.ProtoFileDescriptorSupplier, io.milvus.shaded.io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    ClientTelemetryServiceBaseDescriptorSupplier() {}

    @Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Returns the file descriptor of the proto file that declares this service and its messages.
      return io.milvus.grpc.MilvusProto.getDescriptor();
    }

    @Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // The lookup uses the simple name, which must match the last segment of SERVICE_NAME.
      return getFileDescriptor().findServiceByName("ClientTelemetryService");
    }
  }

  /**
   * This supplier is attached to the service descriptor and adds nothing to the base; it only
   * gives the service level its own supplier class.
   */
  private static final class ClientTelemetryServiceFileDescriptorSupplier
      extends ClientTelemetryServiceBaseDescriptorSupplier {
    ClientTelemetryServiceFileDescriptorSupplier() {}
  }

  /**
   * This adds a per-method lookup, so each method descriptor can point to its own proto
   * definition.
   */
  private static final class ClientTelemetryServiceMethodDescriptorSupplier
      extends ClientTelemetryServiceBaseDescriptorSupplier
      implements io.milvus.shaded.io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Holds the simple method name, such as "ClientHeartbeat", as passed by the lazy descriptor
     * getters.
     */
    private final String methodName;

    ClientTelemetryServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // The method is resolved through the service descriptor by simple name on each call.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * The service descriptor is cached here and made volatile for the same double-checked
   * publication as the method descriptors.
   */
  private static volatile io.milvus.shaded.io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * The service descriptor is built once. Listing all four method getters here also forces them to
   * build, and the gRPC builder checks that each full method name starts with SERVICE_NAME.
   */
  public static io.milvus.shaded.io.grpc.ServiceDescriptor getServiceDescriptor() {
    // The first read happens without the lock, and is the fast path after initialization.
    io.milvus.shaded.io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ClientTelemetryServiceGrpc.class) {
        // The field is read again under the lock in case another thread built the descriptor while
        // this one waited.
        result = serviceDescriptor;
        if (result == null) {
          // The schema supplier is attached first, then the four methods are added in the same
          // order as their ids, and the result is stored in the field and the local together.
          serviceDescriptor = result = io.milvus.shaded.io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new ClientTelemetryServiceFileDescriptorSupplier())
              .addMethod(getClientHeartbeatMethod())
              .addMethod(getGetClientTelemetryMethod())
              .addMethod(getPushClientCommandMethod())
              .addMethod(getDeleteClientCommandMethod())
              .build();
        }
      }
    }
    // Returns the single shared descriptor that bindService uses to build the server definition.
    return result;
  }
}
