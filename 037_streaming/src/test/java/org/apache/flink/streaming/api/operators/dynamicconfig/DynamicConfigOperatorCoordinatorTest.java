/*
 * Checks a coordinator that sends a config-update request to every registered subtask over a
 * socket and answers SUCCESS, OPERATOR_UNAVAILABLE or UPDATE_ERROR. Each Subtask is a loopback
 * ServerSocket with a daemon thread that decodes requests, records each map and replies. That
 * thread releases a semaphore whenever a connection ends, so a test can wait for the coordinator
 * to drop it. Subtasks register through address events carrying subtask index and attempt number.
 * The tests then drive attempt failures, a global reset, a checkpoint and restore, refused
 * requests and refusing subtasks.
 */
package org.apache.flink.streaming.api.operators.dynamicconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.flink.core.memory.DataInputViewStreamWrapper;
import org.apache.flink.core.memory.DataOutputViewStreamWrapper;
import org.apache.flink.runtime.jobgraph.OperatorID;
import org.apache.flink.runtime.operators.coordination.CoordinationRequest;
import org.apache.flink.runtime.operators.coordination.MockOperatorCoordinatorContext;
import org.apache.flink.runtime.operators.coordination.OperatorCoordinator;
import org.apache.flink.streaming.api.operators.dynamicconfig.util.ConfigUpdateCoordinationRequest;
import org.apache.flink.streaming.api.operators.dynamicconfig.util.ConfigUpdateCoordinationResponse;
import org.apache.flink.streaming.api.operators.dynamicconfig.util.ConfigUpdateCoordinationResponse.Status;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J1: a config map pushed by the coordinator to two subtasks, each played by a ServerSocket on 127.0.0.1. */
class DynamicConfigOperatorCoordinatorTest {

    /**
     * Sent with every update; tests compare it with each subtask's received list and with the
     * config echoed in a SUCCESS response.
     */
    private static final Map<String, String> CONFIG = Map.of("rate", "100", "mode", "fast");

    private final OperatorID operatorId = new OperatorID();
    /**
     * Two subtasks, matching the two Subtask fields; the tests expect no SUCCESS until both
     * indexes have sent an address.
     */
    private final MockOperatorCoordinatorContext context = new MockOperatorCoordinatorContext(operatorId, 2);
    private final DynamicConfigOperatorCoordinator.Provider provider =
            new DynamicConfigOperatorCoordinator.Provider(operatorId, "dynamic-map", 5000);
    /**
     * Each Subtask binds and starts serving in its field initializer, which may throw IOException;
     * that is why the constructor declares it.
     */
    private final Subtask first = new Subtask();
    private final Subtask second = new Subtask();

    DynamicConfigOperatorCoordinatorTest() throws IOException {}

    @AfterEach
    void stopSubtasks() throws IOException {
        // Ends both accept loops after every test; a server a test already closed is closed again,
        // which ServerSocket.close allows.
        first.server.close();
        second.server.close();
    }

    @Test
    void pushesTheConfigToEverySubtask() throws Exception {
        DynamicConfigOperatorCoordinator coordinator = startedCoordinator();
        // Arguments are subtask index, attempt number and the event carrying that subtask's socket
        // address.
        coordinator.handleEventFromOperator(0, 0, new DynamicConfigOperatorAddressEvent(first.address()));
        // Only subtask 0 is known, so the update gives OPERATOR_UNAVAILABLE; the single entry
        // later found in first.received shows nothing was sent to it here.
        assertEquals(Status.OPERATOR_UNAVAILABLE, update(coordinator).getStatus());

        coordinator.handleEventFromOperator(1, 0, new DynamicConfigOperatorAddressEvent(second.address()));
        ConfigUpdateCoordinationResponse response = update(coordinator);
        assertEquals(Status.SUCCESS, response.getStatus());
        assertEquals(CONFIG, response.getConfig());
        assertEquals(List.of(CONFIG), first.received);
        assertEquals(List.of(CONFIG), second.received);

        // Failing attempt 0 of subtask 0 makes the coordinator forget it: the next update is
        // unavailable and subtask 0 gets no second map.
        coordinator.executionAttemptFailed(0, 0, new Exception("subtask 0 lost"));
        assertEquals(Status.OPERATOR_UNAVAILABLE, update(coordinator).getStatus());
        assertEquals(1, first.received.size());
        // The coordinator must close its connection to subtask 0; the serving thread then hits an
        // IOException and releases a permit, awaited here for up to five seconds.
        assertTrue(first.disconnected.tryAcquire(5, TimeUnit.SECONDS));
        coordinator.close();
        assertTrue(second.disconnected.tryAcquire(5, TimeUnit.SECONDS));
    }

    @Test
    void globalFailoverWithoutCheckpointKeepsTheCoordinatorRunning() throws Exception {
        DynamicConfigOperatorCoordinator coordinator = withBothSubtasks();
        assertEquals(Status.SUCCESS, update(coordinator).getStatus());
        // Checkpoint id -1 with null state is the global failover without a checkpoint: both
        // connections must close and both addresses be forgotten, yet the coordinator keeps
        // answering.
        coordinator.resetToCheckpoint(-1, null);
        assertTrue(first.disconnected.tryAcquire(5, TimeUnit.SECONDS));
        assertTrue(second.disconnected.tryAcquire(5, TimeUnit.SECONDS));
        assertEquals(Status.OPERATOR_UNAVAILABLE, update(coordinator).getStatus());

        coordinator.handleEventFromOperator(0, 1, new DynamicConfigOperatorAddressEvent(first.address()));
        coordinator.handleEventFromOperator(1, 1, new DynamicConfigOperatorAddressEvent(second.address()));
        // Failing attempt 1 of subtask 1 with a null cause, then checkpointing, must neither hang
        // past ten seconds nor fail the job in the mock context.
        coordinator.executionAttemptFailed(1, 1, null);
        CompletableFuture<byte[]> checkpoint = new CompletableFuture<>();
        coordinator.checkpointCoordinator(8, checkpoint);
        checkpoint.get(10, TimeUnit.SECONDS);
        coordinator.close();
        assertFalse(context.isJobFailed());
    }

    @Test
    void checkpointWithASubtaskDownRestoresTheOthers() throws Exception {
        DynamicConfigOperatorCoordinator coordinator = withBothSubtasks();
        // Subtask 0 is down when checkpoint 7 is taken.
        coordinator.executionAttemptFailed(0, 0, null);
        CompletableFuture<byte[]> checkpoint = new CompletableFuture<>();
        coordinator.checkpointCoordinator(7, checkpoint);
        byte[] state = checkpoint.get(10, TimeUnit.SECONDS);
        coordinator.close();
        assertFalse(context.isJobFailed());

        DynamicConfigOperatorCoordinator restored = startedCoordinator();
        // The restored coordinator knows subtask 1 but not subtask 0, so the update stays
        // unavailable until subtask 0 registers again as attempt 1.
        restored.resetToCheckpoint(7, state);
        assertEquals(Status.OPERATOR_UNAVAILABLE, update(restored).getStatus());
        restored.handleEventFromOperator(0, 1, new DynamicConfigOperatorAddressEvent(first.address()));
        assertEquals(Status.SUCCESS, update(restored).getStatus());
        // One entry each: the first coordinator never sent an update, so both maps came from the
        // restored one, which reached subtask 1 through its restored address.
        assertEquals(List.of(CONFIG), first.received);
        assertEquals(List.of(CONFIG), second.received);
        restored.close();
    }

    @Test
    void rejectsForeignRequestsDuplicateAddressesAndUseBeforeStart() throws Exception {
        DynamicConfigOperatorCoordinator coordinator = (DynamicConfigOperatorCoordinator) provider.create(context);
        // Created but not started: an attempt failure is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> coordinator.executionAttemptFailed(0, 0, null));
        coordinator.start();
        // A coordination request of any type other than ConfigUpdateCoordinationRequest is refused
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> coordinator.handleCoordinationRequest(new CoordinationRequest() {}));
        coordinator.handleEventFromOperator(0, 0, new DynamicConfigOperatorAddressEvent(first.address()));
        // Subtask 0 already registered attempt 0 and has not failed, so a second address for it,
        // as attempt 1, is refused.
        assertThrows(IllegalStateException.class,
                () -> coordinator.handleEventFromOperator(0, 1, new DynamicConfigOperatorAddressEvent(second.address())));
        coordinator.close();
    }

    @Test
    void aSubtaskThatStopsAnsweringMakesTheUpdateUnavailable() throws Exception {
        DynamicConfigOperatorCoordinator coordinator = withBothSubtasks();
        // Closes subtask 0's listening socket before any update is sent; the test expects this to
        // give OPERATOR_UNAVAILABLE rather than an exception from the future.
        first.server.close();
        assertEquals(Status.OPERATOR_UNAVAILABLE, update(coordinator).getStatus());
        coordinator.close();
    }

    @Test
    void aSubtaskThatCannotApplyTheConfigMakesTheUpdateFail() throws Exception {
        DynamicConfigOperatorCoordinator coordinator = withBothSubtasks();
        // A failing subtask still records the map but replies updateError; either subtask failing
        // alone is enough for UPDATE_ERROR, so each is tried in turn.
        first.failing = true;
        assertEquals(Status.UPDATE_ERROR, update(coordinator).getStatus());
        first.failing = false;
        second.failing = true;
        assertEquals(Status.UPDATE_ERROR, update(coordinator).getStatus());
        coordinator.close();
    }

    private DynamicConfigOperatorCoordinator startedCoordinator() throws Exception {
        OperatorCoordinator coordinator = provider.create(context);
        coordinator.start();
        return (DynamicConfigOperatorCoordinator) coordinator;
    }

    private DynamicConfigOperatorCoordinator withBothSubtasks() throws Exception {
        DynamicConfigOperatorCoordinator coordinator = startedCoordinator();
        coordinator.handleEventFromOperator(0, 0, new DynamicConfigOperatorAddressEvent(first.address()));
        coordinator.handleEventFromOperator(1, 0, new DynamicConfigOperatorAddressEvent(second.address()));
        return coordinator;
    }

    private static ConfigUpdateCoordinationResponse update(DynamicConfigOperatorCoordinator coordinator) throws Exception {
        // Blocks on the returned future with no timeout, so a coordinator that never answers hangs
        // the test.
        return (ConfigUpdateCoordinationResponse)
                coordinator.handleCoordinationRequest(new ConfigUpdateCoordinationRequest(CONFIG)).get();
    }

    /** One subtask's socket server: reads each request and answers with the map it applied, or an update error. */
    private static final class Subtask {
        /**
         * Port 0 lets the system pick a free port, with a backlog of 50, bound to the loopback
         * address.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Written by the serving thread and read by the test thread, hence a copy-on-write list;
         * holds every decoded map, including ones answered with an error.
         */
        final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
        /**
         * Starts with no permits; one permit per ended connection, and one more when the closed
         * server makes accept fail.
         */
        final Semaphore disconnected = new Semaphore(0);
        volatile boolean failing;

        Subtask() throws IOException {
            Thread thread = new Thread(this::serve);
            thread.setDaemon(true);
            thread.start();
        }

        InetSocketAddress address() {
            return new InetSocketAddress(server.getInetAddress(), server.getLocalPort());
        }

        private void serve() {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    DataInputViewStreamWrapper in = new DataInputViewStreamWrapper(socket.getInputStream());
                    DataOutputViewStreamWrapper out = new DataOutputViewStreamWrapper(socket.getOutputStream());
                    while (true) {
                        // The inner loop ends only through an exception from a read or a write,
                        // when the connection or the server goes away.
                        Map<String, String> config = new ConfigUpdateCoordinationRequest(in).getConfig();
                        received.add(config);
                        (failing ? ConfigUpdateCoordinationResponse.updateError()
                                : ConfigUpdateCoordinationResponse.successful(config)).serialize(out);
                    }
                } catch (IOException e) {
                    // connection closed by the coordinator, or the server stopped
                }
                // Released after every ended connection and after a failed accept; this is what
                // the disconnected waits observe.
                disconnected.release();
            }
        }
    }
}
