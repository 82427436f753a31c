/*
 * Coordinates an operator whose subtasks each run a socket server: subtasks report their address
 * through DynamicConfigOperatorAddressEvent, and the coordinator forwards each
 * ConfigUpdateCoordinationRequest over TCP to every registered subtask through
 * DynamicConfigOperatorContext, then folds the replies into one response. Failure notices and
 * checkpoints run on the coordinator thread through runInEventLoop, which requires start to have
 * been called, while requests and address events are handled on the caller's thread. A checkpoint
 * stores the subtask address map with Java serialization, and a reset rebuilds the sockets from
 * it. Provider wires the thread factory, the context and the coordinator together.
 */
package org.apache.flink.streaming.api.operators.dynamicconfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.flink.annotation.Internal;
import org.apache.flink.runtime.jobgraph.OperatorID;
import org.apache.flink.runtime.operators.coordination.CoordinationRequest;
import org.apache.flink.runtime.operators.coordination.CoordinationRequestHandler;
import org.apache.flink.runtime.operators.coordination.CoordinationResponse;
import org.apache.flink.runtime.operators.coordination.OperatorCoordinator;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;
import org.apache.flink.streaming.api.operators.dynamicconfig.util.ConfigUpdateCoordinationRequest;
import org.apache.flink.streaming.api.operators.dynamicconfig.util.ConfigUpdateCoordinationResponse;
import org.apache.flink.util.ExceptionUtils;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.function.ThrowingRunnable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A coordinator for an operator that receives dynamic configuration updates. The coordinator
 * maintains socket connections to the operator subtasks for sending configuration updates.
 */
@Internal
public class DynamicConfigOperatorCoordinator implements OperatorCoordinator, CoordinationRequestHandler {
  private static final Logger LOG =
      LoggerFactory.getLogger(DynamicConfigOperatorCoordinator.class);

  private final String operatorName;
  private final DynamicConfigOperatorContext context;
  /**
   * Set by start and cleared by closeConnection; runInEventLoop refuses work while it is false.
   */
  private boolean started;

  public DynamicConfigOperatorCoordinator(
      DynamicConfigOperatorContext context, String operatorName) {
    this.context = context;
    this.operatorName = operatorName;
  }

  // --------------------------------------------------------------------------------
  // Lifecycle.
  // --------------------------------------------------------------------------------

  @Override
  public void start() throws Exception {
    LOG.info("Start DynamicConfigOperatorCoordinator");
    started = true;
  }

  @Override
  public void close() throws Exception {
    closeConnection();
  }

  private void closeConnection() throws InterruptedException {
    LOG.info("Closing DynamicConfigOperatorCoordinator for {}.", operatorName);
    // Only a started coordinator closes the context, so closing one that never started leaves the
    // executor and sockets untouched.
    if (started) {
      context.close();
    }
    started = false;
    LOG.info("DynamicConfigOperatorCoordinator for {} closed.", operatorName);
  }

  // --------------------------------------------------------------------------------
  // Request, event and checkpoint handling.
  // --------------------------------------------------------------------------------

  @Override
  public CompletableFuture<CoordinationResponse> handleCoordinationRequest(CoordinationRequest request) {
    // Any other request type fails with IllegalArgumentException instead of producing a response.
    Preconditions.checkArgument(
        request instanceof ConfigUpdateCoordinationRequest,
        "Coordination request must be a ConfigUpdateCoordinationRequest");

    // Until as many subtask indexes as the parallelism have registered, no subtask is contacted
    // and the caller gets operatorUnavailable.
    if (!context.isOperatorReady()) {
      return CompletableFuture.completedFuture(
          ConfigUpdateCoordinationResponse.operatorUnavailable());
    }
    ConfigUpdateCoordinationRequest configUpdateRequest =
        (ConfigUpdateCoordinationRequest) request;

    // Each future is already complete when it is returned, because the context sends on the
    // coordinator thread and waits for the reply. Example: if subtask 0 answers SUCCESS and
    // subtask 1 answers operatorUnavailable, the filter below picks subtask 1's response.
    List<CompletableFuture<ConfigUpdateCoordinationResponse>> responseFutures =
        context.getSubtasks().stream()
            .map(
                subtask ->
                    context.sendUpdateRequestToOperator(subtask, configUpdateRequest))
            .collect(Collectors.toList());

    // Returns the first response that is not SUCCESS, else the first future's response. If any
    // future completed exceptionally, or the list is empty so get(0) throws, the result becomes
    // operatorUnavailable.
    return CompletableFuture.allOf(responseFutures.toArray(new CompletableFuture[0]))
        .<CoordinationResponse>thenApply(
            v -> responseFutures.stream().map(CompletableFuture::join)
                .filter(r -> r.getStatus() != ConfigUpdateCoordinationResponse.Status.SUCCESS)
                .findFirst().orElse(responseFutures.get(0).join()))
        .exceptionally(
            ex -> {
              // Only the config and the operator name are logged here, not the cause.
              LOG.error(
                  "Failed applied config {} for operator {}",
                  configUpdateRequest.getConfig(),
                  operatorName);
              return ConfigUpdateCoordinationResponse.operatorUnavailable();
            });
  }

  @Override
  public void handleEventFromOperator(int subtask, int attemptNumber, OperatorEvent event) {
    // Any other event type throws IllegalArgumentException.
    Preconditions.checkArgument(
        event instanceof DynamicConfigOperatorAddressEvent,
        "Operator event must be a DynamicConfigOperatorAddressEvent");
    InetSocketAddress address = ((DynamicConfigOperatorAddressEvent) event).getAddress();
    // Runs on the calling thread, not through runInEventLoop; a second address for a subtask whose
    // socket is still set makes subtaskReady throw IllegalStateException.
    context.subtaskReady(subtask, address);

    LOG.info("Received operator socket server address: {}", address);
  }

  @Override
  public void executionAttemptFailed(int subtask, int attemptNumber, @Nullable Throwable reason) {
    // Clearing the socket lets the restarted attempt register again through
    // handleEventFromOperator; until it does, the key still counts toward readiness, but requests
    // to that subtask get operatorUnavailable.
    runInEventLoop(
        () -> {
          LOG.info(
              "Removing itself after failure for subtask {} of operator {}.",
              subtask,
              operatorName);
          context.subtaskNotReady(subtask);
        },
        "handling subtask %d failure",
        subtask);
  }

  @Override
  public void executionAttemptReady(
      int subtask, int attemptNumber, OperatorCoordinator.SubtaskGateway gateway) {}

  @Override
  public void checkpointCoordinator(long checkpointId, CompletableFuture<byte[]> resultFuture) {
    // Serialization errors are caught and complete the future exceptionally, so they do not reach
    // runInEventLoop's failover path.
    runInEventLoop(
        () -> {
          try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
              ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            // Records only subtasks with a live socket, as a map from index to address.
            oos.writeObject(context.getSubtaskAddresses());
            resultFuture.complete(baos.toByteArray());
          } catch (Exception e) {
            resultFuture.completeExceptionally(
                new CompletionException(
                    String.format(
                        "Failed to checkpoint the DynamicConfigOperatorCoordinator for operator %s",
                        operatorName),
                    e));
          }
        },
        "taking checkpoint %d",
        checkpointId);
  }

  @Override
  public void resetToCheckpoint(long checkpointId, @Nullable byte[] checkpointData)
      throws Exception {
    // Null data means there is nothing to restore, so the coordinator returns to an empty address
    // map and stays running.
    if (checkpointData == null) {
      context.setSubtaskAddresses(new HashMap<>());
    } else {
      // Runs on the caller's thread; the bytes are read back as the map that checkpointCoordinator
      // wrote, and every current socket is closed and replaced by unconnected ones.
      ByteArrayInputStream bais = new ByteArrayInputStream(checkpointData);
      ObjectInputStream ois = new ObjectInputStream(bais);
      Map<Integer, InetSocketAddress> subtaskAddresses =
          (Map<Integer, InetSocketAddress>) ois.readObject();
      context.setSubtaskAddresses(subtaskAddresses);
    }
  }

  @Override
  public void notifyCheckpointComplete(long checkpointId) {}

  @Override
  public void subtaskReset(int subtask, long checkpointId) {}

  // --------------------------------------------------------------------------------
  // Internal methods.
  // --------------------------------------------------------------------------------

  /**
   * Runs the action in the coordinator thread and fails the coordinator on any non-fatal
   * throwable.
   *
   * @param action the action to run in the coordinator thread.
   * @param actionName the name of the action.
   * @param actionNameFormatParameters the exception message format parameters.
   */
  private void runInEventLoop(
      ThrowingRunnable<Throwable> action, String actionName, Object... actionNameFormatParameters) {
    // Throws IllegalStateException on the caller's thread, before scheduling anything, if start
    // has not been called.
    ensureStarted();
    context.runInCoordinatorThread(
        () -> {
          try {
            action.run();
          } catch (Throwable t) {
            // Fatal errors and out-of-memory errors are rethrown unchanged, so they reach the
            // thread's uncaught handler instead of this logging path.
            ExceptionUtils.rethrowIfFatalErrorOrOOM(t);
            // The name is formatted only on failure; for example "taking checkpoint %d" with 7
            // becomes "taking checkpoint 7".
            String actionString = String.format(actionName, actionNameFormatParameters);
            LOG.error(
                "Uncaught exception in the DynamicConfigOperatorCoordinator for operator {} while {}. Triggering job failover.",
                operatorName,
                actionString,
                t);
            // Hands the error to the factory's handler, which fails the job.
            context.failCoordinator(t);
          }
        });
  }

  private void ensureStarted() {
    if (!started) {
      throw new IllegalStateException("The coordinator has not started yet.");
    }
  }

  // --------------------------------------------------------------------------------
  // Implementation Class
  // --------------------------------------------------------------------------------

  /** Provider for DynamicConfigOperatorCoordinator. */
  @Internal
  public static class Provider implements OperatorCoordinator.Provider {
    private final OperatorID operatorId;
    private final String operatorName;
    private final int socketTimeout;

    public Provider(OperatorID operatorId, String operatorName, int socketTimeout) {
      this.operatorId = operatorId;
      this.operatorName = operatorName;
      this.socketTimeout = socketTimeout;
    }

    @Override
    public OperatorID getOperatorId() {
      return operatorId;
    }

    @Override
    public OperatorCoordinator create(OperatorCoordinator.Context context) {
      // For an operator named "map" the thread is called "DynamicConfigOperatorCoordinator-map".
      String coordinatorThreadName =
          DynamicConfigOperatorCoordinator.class.getSimpleName() + "-" + operatorName;
      DynamicConfigOperatorContext.CoordinatorExecutorThreadFactory coordinatorThreadFactory =
          new DynamicConfigOperatorContext.CoordinatorExecutorThreadFactory(
              coordinatorThreadName, context);

      // The context builds its one-thread executor from this factory, so the thread the factory
      // records is the one that runs the coordinator's tasks.
      DynamicConfigOperatorContext coordinatorContext =
          new DynamicConfigOperatorContext(coordinatorThreadFactory, context, socketTimeout);
      return new DynamicConfigOperatorCoordinator(coordinatorContext, operatorName);
    }
  }
}
