/*
 * Wraps another stream operator factory so that the created operator gets an operator event
 * gateway and the job gets a DynamicConfigOperatorCoordinator for it. createStreamOperator builds
 * the operator through the delegate, runs setup on it and attaches the gateway for its operator
 * ID, while getCoordinatorProvider supplies the coordinator provider with a fixed 30-second socket
 * read timeout. The operator class is taken from the delegate.
 */
package org.apache.flink.streaming.api.operators.dynamicconfig;

import java.time.Duration;

import org.apache.flink.annotation.Internal;
import org.apache.flink.runtime.jobgraph.OperatorID;
import org.apache.flink.runtime.operators.coordination.OperatorCoordinator;
import org.apache.flink.runtime.operators.coordination.OperatorEventDispatcher;
import org.apache.flink.streaming.api.operators.AbstractStreamOperator;
import org.apache.flink.streaming.api.operators.AbstractStreamOperatorFactory;
import org.apache.flink.streaming.api.operators.CoordinatedOperatorFactory;
import org.apache.flink.streaming.api.operators.OperatorFactoryWrapper;
import org.apache.flink.streaming.api.operators.StreamOperator;
import org.apache.flink.streaming.api.operators.StreamOperatorFactory;
import org.apache.flink.streaming.api.operators.StreamOperatorParameters;

@Internal
public class DynamicConfigOperatorFactoryWrapper<OUT> extends AbstractStreamOperatorFactory<OUT>
    implements CoordinatedOperatorFactory<OUT>,
        StreamOperatorFactory<OUT>,
        OperatorFactoryWrapper<OUT> {

  private static final long serialVersionUID = 1L;

  /**
   * 30 seconds in milliseconds; it becomes the read timeout of the coordinator's sockets.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT = (int) Duration.ofSeconds(30).toMillis();

  private final StreamOperatorFactory<OUT> delegatedStreamOperatorFactory;

  public DynamicConfigOperatorFactoryWrapper(
      StreamOperatorFactory<OUT> delegatedStreamOperatorFactory) {
    this.delegatedStreamOperatorFactory = delegatedStreamOperatorFactory;
  }

  @Override
  public <T extends StreamOperator<OUT>> T createStreamOperator(
      StreamOperatorParameters<OUT> parameters) {
    // The delegate's operator must be an AbstractStreamOperator, or this cast throws
    // ClassCastException.
    AbstractStreamOperator<OUT> streamOperator =
        (AbstractStreamOperator<OUT>)
            delegatedStreamOperatorFactory.createStreamOperator(parameters);
    OperatorID operatorId = parameters.getStreamConfig().getOperatorID();
    OperatorEventDispatcher eventDispatcher = parameters.getOperatorEventDispatcher();
    // setup is called here with the task, config and output taken from parameters, before the
    // gateway is attached.
    streamOperator.setup(
        parameters.getContainingTask(),
        parameters.getStreamConfig(),
        parameters.getOutput());
    // The gateway is looked up by this operator's ID, so events the operator sends reach the
    // coordinator that getCoordinatorProvider creates for the same ID.
    streamOperator.setEventGateway(eventDispatcher.getOperatorEventGateway(operatorId));
    @SuppressWarnings("unchecked")
    T castedOperator = (T) streamOperator;
    return castedOperator;
  }

  @Override
  public StreamOperatorFactory<OUT> getDelegatedStreamOperatorFactory() {
    return delegatedStreamOperatorFactory;
  }

  @Override
  public Class<? extends StreamOperator> getStreamOperatorClass(ClassLoader classLoader) {
    return delegatedStreamOperatorFactory.getStreamOperatorClass(classLoader);
  }

  @Override
  public OperatorCoordinator.Provider getCoordinatorProvider(
      String operatorName, OperatorID operatorID) {
    return new DynamicConfigOperatorCoordinator.Provider(
        operatorID, operatorName, DEFAULT_SOCKET_TIMEOUT);
  }
}
