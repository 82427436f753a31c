/*
 * Holds the coordinator's single worker thread and one lazily connected TCP socket per operator
 * subtask, keyed by subtask index. The coordinator registers a subtask with subtaskReady when its
 * address arrives, clears it with subtaskNotReady on failure, and replaces the whole map from
 * checkpoint data with setSubtaskAddresses. Update requests go through
 * sendUpdateRequestToOperator, which runs each socket exchange on the coordinator thread and
 * blocks the caller until the reply is read, so the future it returns is already complete.
 * CoordinatorExecutorThreadFactory records that thread so code can tell whether it is already
 * running on it, and it routes uncaught errors to a handler that fails the job. close stops the
 * executor before it closes the sockets.
 */
package org.apache.flink.streaming.api.operators.dynamicconfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.flink.annotation.Internal;
import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.core.memory.DataInputViewStreamWrapper;
import org.apache.flink.core.memory.DataOutputViewStreamWrapper;
import org.apache.flink.runtime.operators.coordination.ComponentClosingUtils;
import org.apache.flink.runtime.operators.coordination.OperatorCoordinator;
import org.apache.flink.streaming.api.operators.dynamicconfig.util.ConfigUpdateCoordinationRequest;
import org.apache.flink.streaming.api.operators.dynamicconfig.util.ConfigUpdateCoordinationResponse;
import org.apache.flink.util.ExceptionUtils;
import org.apache.flink.util.FlinkRuntimeException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class containing the {@link OperatorCoordinator.Context}, the subtask socket server addresses
 * and other necessary resources for the {@link DynamicConfigOperatorCoordinator}.
 */
@Internal
public class DynamicConfigOperatorContext implements AutoCloseable {
  private static final Logger LOG =
      LoggerFactory.getLogger(DynamicConfigOperatorContext.class);

  /**
   * Read timeout in milliseconds given to each socket that subtaskReady creates.
   */
  private final int socketTimeout;
  private final ScheduledExecutorService coordinatorExecutor;
  private final CoordinatorExecutorThreadFactory coordinatorThreadFactory;
  /**
   * Not final because setSubtaskAddresses swaps in a new map; a key mapped to null means the
   * subtask failed and has no socket.
   */
  private Map<Integer, DynamicOperatorSocket> subtaskSockets;
  private final int operatorParallelism;

  public DynamicConfigOperatorContext(
      CoordinatorExecutorThreadFactory coordinatorThreadFactory,
      OperatorCoordinator.Context operatorCoordinatorContext,
      int socketTimeout) {
    // Builds a one-thread scheduled pool from the factory, so every task submitted here runs on
    // the single thread that the factory records.
    this(
        Executors.newScheduledThreadPool(1, coordinatorThreadFactory),
        coordinatorThreadFactory,
        operatorCoordinatorContext,
        socketTimeout);
  }

  public DynamicConfigOperatorContext(
      ScheduledExecutorService coordinatorExecutor,
      CoordinatorExecutorThreadFactory coordinatorThreadFactory,
      OperatorCoordinator.Context operatorCoordinatorContext,
      int socketTimeout) {

    this.coordinatorExecutor = coordinatorExecutor;
    this.coordinatorThreadFactory = coordinatorThreadFactory;
    // Parallelism is captured once; isOperatorReady compares the number of registered keys against
    // it.
    this.operatorParallelism = operatorCoordinatorContext.currentParallelism();
    this.subtaskSockets = new HashMap<>(operatorParallelism);
    this.socketTimeout = socketTimeout;
  }

  @Override
  public void close() throws InterruptedException {
    // Waits for the executor with no practical time limit and only then closes the sockets, so no
    // send still running on the coordinator thread is using a socket while it is closed.
    ComponentClosingUtils.shutdownExecutorForcefully(
        coordinatorExecutor, Duration.ofNanos(Long.MAX_VALUE));
    closeSubtaskSockets();
  }

  private void closeSubtaskSockets() {
    for (DynamicOperatorSocket socket : subtaskSockets.values()) {
      // The null check is needed because subtaskNotReady leaves keys mapped to null.
      if (socket != null) {
        socket.close();
      }
    }
  }

  /**
   * Fire and forget: unlike callInCoordinatorThread, the caller does not wait and gets no result.
   */
  public void runInCoordinatorThread(Runnable runnable) {
    coordinatorExecutor.execute(runnable);
  }

  // ================================================================================
  //  Subtask methods
  // ================================================================================

  void subtaskReady(int subtask, InetSocketAddress subtaskAddress) {
    // A key mapped to null after subtaskNotReady passes this check, so a restarted subtask can
    // register again; only a live socket for the same index causes the exception.
    if (subtaskSockets.get(subtask) == null) {
      DynamicOperatorSocket subtaskSocket =
          new DynamicOperatorSocket(socketTimeout, subtaskAddress);
      subtaskSockets.put(subtask, subtaskSocket);
    } else {
      throw new IllegalStateException("Already have a subtask socket for " + subtask);
    }
  }

  void subtaskNotReady(int subtaskIndex) {
    // put keeps the key with a null value instead of removing it, so getSubtasks still lists this
    // index and sendUpdateRequestToOperator answers operatorUnavailable for it.
    DynamicOperatorSocket socket = subtaskSockets.put(subtaskIndex, null);
    if (socket != null) {
      socket.close();
    }
  }

  Set<Integer> getSubtasks() {
    // Returns the live key view, which includes indexes whose socket is null.
    return subtaskSockets.keySet();
  }

  Map<Integer, InetSocketAddress> getSubtaskAddresses() {
    // Only entries that have a socket are exported; this is the map that checkpointCoordinator
    // serializes.
    return subtaskSockets.entrySet().stream()
        .filter(entry -> entry.getValue() != null)
        .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().address));
  }

  void setSubtaskAddresses(Map<Integer, InetSocketAddress> subtaskAddresses) {
    // Old connections are closed before the map is replaced; the new sockets are unconnected,
    // connect on their first send, and use DynamicOperatorSocket's own default timeout.
    closeSubtaskSockets();
    this.subtaskSockets =
        subtaskAddresses.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> new DynamicOperatorSocket(e.getValue())));
  }

  boolean isOperatorReady() {
    // Example: with parallelism 3, this holds once indexes 0, 1 and 2 are all keys; because failed
    // subtasks keep their key, it counts keys, not open sockets.
    return getSubtasks().size() == operatorParallelism;
  }

  CompletableFuture<ConfigUpdateCoordinationResponse> sendUpdateRequestToOperator(
      int subtaskId, ConfigUpdateCoordinationRequest request) {
    // Because callInCoordinatorThread waits for the result, the connect, write and read all finish
    // before this returns, and sends to different subtasks run one after another on the
    // coordinator thread.
    return callInCoordinatorThread(
        () -> {
          // get tcp socket to send update request to the operator subtask
          DynamicOperatorSocket socket = subtaskSockets.get(subtaskId);
          if (socket == null) {
            LOG.warn(
                String.format("Subtask %d is not ready yet to receive events.", subtaskId));
            return CompletableFuture.completedFuture(
                ConfigUpdateCoordinationResponse.operatorUnavailable());
          } else {
            // send request to the subtask
            return socket.send(request);
          }
        },
        String.format(
            "Failed to send update config request %s to subtask %d", request, subtaskId));
  }

  void failCoordinator(Throwable cause) {
    try {
      // Submits and waits so the failure handler runs on the coordinator thread, which
      // failCoordinatorThread requires; on interruption the flag is restored before the exception
      // is wrapped.
      coordinatorExecutor
          .submit(
              () -> {
                coordinatorThreadFactory.failCoordinatorThread(cause);
              })
          .get();
    } catch (ExecutionException e) {
      throw new FlinkRuntimeException("Error failing DynamicConfigOperatorCoordinator", e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new FlinkRuntimeException("Error failing DynamicConfigOperatorCoordinator", e);
    }
  }

  // ================================================================================
  //  Utility methods
  // ================================================================================

  private <V> V callInCoordinatorThread(Callable<V> callable, String errorMessage) {
    // Ensure the task is done by the coordinator executor.
    if (!coordinatorThreadFactory.isCurrentThreadCoordinatorThread()
        && !coordinatorExecutor.isShutdown()) {
      // From any other thread the callable is submitted and awaited, so all socket access happens
      // on one thread; on the coordinator thread itself, or after shutdown, it runs directly,
      // because a submit-and-wait there would wait on its own thread or be rejected.
      try {
        Callable<V> guardedCallable =
            () -> {
              try {
                return callable.call();
              } catch (Exception e) {
                // Logged here as well, because outside this lambda the exception is only seen
                // wrapped in the ExecutionException below.
                LOG.error("Uncaught Exception in DynamicConfigOperatorCoordinator Executor", e);
                ExceptionUtils.rethrowException(e);
                // Never reached when rethrowException throws; it only gives the lambda a return
                // path.
                return null;
              }
            };

        return coordinatorExecutor.submit(guardedCallable).get();
      } catch (ExecutionException e) {
        throw new FlinkRuntimeException(errorMessage, e);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new FlinkRuntimeException(errorMessage, e);
      }
    } else {
      try {
        return callable.call();
      } catch (Exception e) {
        // On the direct path any exception becomes a FlinkRuntimeException carrying the same
        // message.
        throw new FlinkRuntimeException(errorMessage, e);
      }
    }
  }

  // ================================================================================
  //  Internal Classes
  // ================================================================================

  /**
   * A thread factory class that provides some helper methods.
   *
   * <p>The first helper method is that it provides a way to check if the current thread is the
   * coordinator thread. The factory records the thread when it is created, and later on the
   * {@link #isCurrentThreadCoordinatorThread()} method can be called to check if the current thread
   * is the coordinator thread.
   *
   * <p>The second helper method is that it sets the given uncaught exception handler on the
   * coordinator thread, so that uncaught throwables in the coordinator thread fail the job.
   */
  @Internal
  public static class CoordinatorExecutorThreadFactory implements ThreadFactory {
    private static final Logger LOG =
        LoggerFactory.getLogger(CoordinatorExecutorThreadFactory.class);
    private final String coordinatorThreadName;
    private final ClassLoader classLoader;
    private final Thread.UncaughtExceptionHandler errorHandler;

    /**
     * The last thread created; with the one-thread pool this is the coordinator thread, and it
     * changes if the pool replaces a dead worker.
     */
    @Nullable private Thread thread;

    CoordinatorExecutorThreadFactory(
        final String coordinatorThreadName,
        final OperatorCoordinator.Context context) {
      this(
          coordinatorThreadName,
          context.getUserCodeClassloader(),
          getExceptionHandler(context));
    }

    @VisibleForTesting
    CoordinatorExecutorThreadFactory(
        final String coordinatorThreadName,
        final ClassLoader contextClassLoader,
        final Thread.UncaughtExceptionHandler errorHandler) {
      this.coordinatorThreadName = coordinatorThreadName;
      this.classLoader = contextClassLoader;
      this.errorHandler = errorHandler;
    }

    @Override
    public synchronized Thread newThread(@NotNull Runnable r) {
      // Each new thread gets the user-code class loader and the error handler, and it is recorded
      // for isCurrentThreadCoordinatorThread.
      thread = new Thread(r, coordinatorThreadName);
      thread.setContextClassLoader(classLoader);
      thread.setUncaughtExceptionHandler(errorHandler);
      return thread;
    }

    boolean isCurrentThreadCoordinatorThread() {
      // Compares identity; returns false before the pool has started any thread, because thread is
      // still null.
      return Thread.currentThread() == thread;
    }

    void failCoordinatorThread(Throwable error) {
      if (!isCurrentThreadCoordinatorThread()) {
        throw new IllegalStateException("Current thread is not coordinator thread");
      }
      // Calls the handler directly instead of throwing, so the job is failed while the executor
      // thread keeps running.
      errorHandler.uncaughtException(thread, error);
    }

    private static Thread.UncaughtExceptionHandler getExceptionHandler(
        OperatorCoordinator.Context context) {
      // Logs and calls failJob, so any uncaught throwable on the coordinator thread fails the
      // whole job.
      return (thread, err) -> {
        LOG.error("Thread '{}' produced an uncaught exception. Failing the job.", thread.getName(), err);
        context.failJob(err);
      };
    }
  }

  /**
   * One connection to one subtask's socket server; it connects on the first send and reconnects
   * after a failure has closed it.
   */
  private static class DynamicOperatorSocket {
    /**
     * 30 seconds, expressed as 30000 milliseconds.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = (int) Duration.ofSeconds(30).toMillis();
    private final int socketTimeout;
    private final InetSocketAddress address;

    private Socket socket;
    private DataInputViewStreamWrapper inStream;
    private DataOutputViewStreamWrapper outStream;

    public DynamicOperatorSocket(int socketTimeout, InetSocketAddress address) {
      this.socketTimeout = socketTimeout;
      this.address = address;
    }

    public DynamicOperatorSocket(InetSocketAddress address) {
      this(DEFAULT_SOCKET_TIMEOUT, address);
    }

    public CompletableFuture<ConfigUpdateCoordinationResponse> send(
        ConfigUpdateCoordinationRequest request) {
      try {
        // A null socket means it was never connected or was closed after an error, so this branch
        // also handles reconnecting.
        if (socket == null) {
          // create a new TCP connection from the coordinator to the operator subtask
          socket = new Socket();
          // Bounds each blocking read of the reply, so a silent subtask yields operatorUnavailable
          // after the timeout instead of holding the coordinator thread.
          socket.setSoTimeout(socketTimeout);
          socket.setKeepAlive(true);
          // Disables Nagle's algorithm so small request messages are sent at once.
          socket.setTcpNoDelay(true);
          socket.connect(address);
          inStream = new DataInputViewStreamWrapper(socket.getInputStream());
          outStream = new DataOutputViewStreamWrapper(socket.getOutputStream());
          LOG.info("Operator connection established");
        }

        if (LOG.isDebugEnabled()) {
          LOG.debug("Forwarding request to operator socket server");
        }

        // send request
        request.serialize(outStream);

        // read response
        return CompletableFuture.completedFuture(
            ConfigUpdateCoordinationResponse.successfulFromDataInputView(inStream));
      } catch (Exception e) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(
              "Config update operator coordinator encounters an exception", e);
        }
        // Any failure in connect, write or read closes the socket so the next send opens a fresh
        // connection, and it is reported as operatorUnavailable rather than as an exceptional
        // future.
        close();
        return CompletableFuture.completedFuture(
            ConfigUpdateCoordinationResponse.operatorUnavailable());
      }
    }

    public void close() {
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
          LOG.warn(
              "Failed to close sink socket server connection", e);
        }
      }

      // Reset to null even when closing failed, so the next send always reconnects.
      socket = null;
    }
  }
}
