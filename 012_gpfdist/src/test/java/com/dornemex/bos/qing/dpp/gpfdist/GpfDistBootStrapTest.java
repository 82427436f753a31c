/*
 * Runs the gpfdist service end to end in a separate JVM. The test copies the service's compiled
 * package into a temporary workspace, starts main there with a chosen base port and store root,
 * and checks over HTTP that two instances serve the store and that a killed one comes back. A
 * second test runs a GpfDist directly and then its start script with a bare PATH, expecting both
 * to fail. Instances are found by their command lines, since the service starts them rather than
 * the test.
 */
package com.dornemex.bos.qing.dpp.gpfdist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J1: the service, started in its workspace (its classes under lib/qing, working directory bin),
 * starts two gpfdist (the stand-in of stubs/gpfdist-standin) and restarts one that is killed.
 */
class GpfDistBootStrapTest {
    @TempDir
    Path workspace;

    /** The service node's start, as the service framework makes it. */
    public static void main(String[] args) throws Exception {
        new GpfDistBootStrap().startGpfDist();
        Thread.sleep(Long.MAX_VALUE);
    }

    @Test
    void startsTwoGpfdistsAndRestartsAKilledOne() throws Exception {
        Path classes = Paths.get(GpfDist.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The class files of GpfDist's package are copied under lib/qing/classes. That directory
        // comes first on the child's classpath, so the copies in the workspace are the ones
        // loaded.
        Path lib = workspace.resolve("lib/qing/classes");
        Path pkg = Paths.get("com/dornemex/bos/qing/dpp/gpfdist");
        Files.createDirectories(lib.resolve(pkg));
        try (Stream<Path> files = Files.list(classes.resolve(pkg))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, lib.resolve(pkg).resolve(file.getFileName()));
            }
        }
        for (String dir : new String[]{"bin", "logs", "temp"}) {
            Files.createDirectories(workspace.resolve(dir));
        }
        // A stale start script: the service replaces it with its own.
        Files.writeString(workspace.resolve("bin/gpfdistStart.sh"), "exit 1\n");
        // The instances run on basePort and basePort + 1, so both ports are checked free.
        int basePort = twoFreePorts();
        Path store = workspace.resolve("store");

        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Dqing.dpp.gpfdist.base.port=" + basePort, "-Dqing.filesystem.local.root=" + store,
                "-cp", lib + ":" + System.getProperty("java.class.path"), GpfDistBootStrapTest.class.getName()));
        // The child runs with bin as its working directory and with ../stubs/gpfdist-standin first
        // on PATH, so the gpfdist it starts is found in that directory.
        ProcessBuilder builder = new ProcessBuilder(command).directory(workspace.resolve("bin").toFile());
        Path standIn = Paths.get("../stubs/gpfdist-standin").toAbsolutePath().normalize();
        builder.environment().put("PATH", standIn + ":" + System.getenv("PATH"));
        builder.redirectErrorStream(true).redirectOutput(workspace.resolve("logs/service.out").toFile());
        Process service = builder.start();
        try {
            await(() -> status(basePort, "/") == 200 && status(basePort + 1, "/") == 200, 30);
            // The service must already have created store/gpfdist/1, or writeString throws; the
            // file written there is then served by the instance on basePort.
            Files.writeString(store.resolve("gpfdist/1/orders.csv"), "1,apple\n");
            assertEquals("1,apple\n", body(basePort, "/orders.csv"));

            ProcessHandle second = gpfdist(basePort + 1).orElseThrow();
            second.destroy();
            // The test first waits until the port refuses connections, so that the later 200 comes
            // from a restarted process; the new pid confirms the restart.
            await(() -> status(basePort + 1, "/") == -1, 10);
            await(() -> status(basePort + 1, "/") == 200, 90);
            assertNotEquals(second.pid(), gpfdist(basePort + 1).orElseThrow().pid());
        } finally {
            // The service is killed first, then any instances still running for this workspace.
            service.destroyForcibly().waitFor();
            gpfdist(basePort).ifPresent(ProcessHandle::destroy);
            gpfdist(basePort + 1).ifPresent(ProcessHandle::destroy);
        }
    }

    @Test
    void aStartWhoseScriptFailsIsNotRunning() throws Exception {
        // No gpfdistStart.sh in this working directory: sh fails at once.
        System.setProperty("qing.filesystem.local.root", workspace.resolve("store").toString());
        GpfDist gpfDist = new GpfDist(twoFreePorts());
        gpfDist.run();
        assertFalse(gpfDist.isRunning());
        // No gpfdist on the PATH: the script fails.
        Path script = Paths.get(GpfDist.class.getResource("gpfdistStart.sh").toURI());
        // The script is run directly, with a PATH holding only /usr/bin and /bin.
        ProcessBuilder builder = new ProcessBuilder("sh", script.toString(), workspace.toString(), "8000",
                workspace.resolve("g.log").toString(), "120", "10485760", workspace.resolve("g.out").toString());
        builder.environment().put("PATH", "/usr/bin:/bin");
        assertNotEquals(0, builder.start().waitFor());
    }

    /** The stand-in serving this workspace's store on the port. */
    private Optional<ProcessHandle> gpfdist(int port) {
        // An instance matches when its command line names this workspace and ends with a space and
        // the port.
        return ProcessHandle.allProcesses().filter(p -> p.info().commandLine()
                .filter(c -> c.contains(workspace.toString()) && c.endsWith(" " + port)).isPresent()).findFirst();
    }

    /**
     * Binds a free port and the one after it. For example, if 50000 is given but 50001 is taken,
     * the second bind throws and another pair is tried. Both ports are released before returning.
     */
    private static int twoFreePorts() throws IOException {
        while (true) {
            try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(first.getLocalPort() + 1)) {
                return first.getLocalPort();
            } catch (IOException e) {
                // the next port is taken: try another pair
            }
        }
    }

    /**
     * Any connection failure, such as a refused connection, gives -1 instead of an HTTP code.
     */
    private static int status(int port, String path) {
        try {
            return open(port, path).getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    private static String body(int port, String path) throws IOException {
        try (InputStream in = open(port, path).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static HttpURLConnection open(int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // Short timeouts keep each poll made by await quick.
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(2000);
        return connection;
    }

    /**
     * Polls every 200 ms until the condition holds, failing the assertion once the deadline
     * passes. For example, 30 seconds sets a deadline 30000 ms ahead, and a condition that is true
     * at the first check returns at once.
     */
    static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "not within " + seconds + " s");
            Thread.sleep(200);
        }
    }
}
