package org.apache.flink.streaming.api.operators.dynamicconfig;

import java.net.InetSocketAddress;

import org.apache.flink.annotation.Internal;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;

/**
 * An {@link OperatorEvent} from the dynamic config operator to the dynamic config coordinator
 * that carries the subtask's socket server address, so the coordinator knows where to reach the
 * subtask.
 */
@Internal
public class DynamicConfigOperatorAddressEvent implements OperatorEvent {
  private static final long serialVersionUID = 1L;

  // The address of the operator subtask's socket server.
  private final InetSocketAddress address;

  /**
   * The coordinator stores this address under the subtask index and throws if that index already
   * holds a socket, so a subtask may resend it only after its failure was reported.
   */
  public DynamicConfigOperatorAddressEvent(InetSocketAddress address) {
    this.address = address;
  }

  public InetSocketAddress getAddress() {
    return address;
  }
}
