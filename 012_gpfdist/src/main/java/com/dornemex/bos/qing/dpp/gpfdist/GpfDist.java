/*
 * Launches one gpfdist process through the gpfdistStart.sh script and then watches whether it
 * still holds its port. run() builds a per-instance data directory and log and output paths, then
 * execs the script. It drains the script's stdout and stderr on background threads, logs the
 * script's output file and judges success by the exit code. On success it sets running and
 * schedules AliveChecker, which tries to bind the port every 30 seconds; a successful bind means
 * nothing is listening, so it clears running, reports the port to GpfDistManger and stops its own
 * scheduler. The manager can later call run() again on the same object to restart it.
 */
package com.dornemex.bos.qing.dpp.gpfdist;

import com.dornemex.bos.qing.dpp.common.options.QDppOptions;
import com.dornemex.bos.qing.dpp.utils.CloseUtils;
import com.dornemex.bos.qing.dpp.utils.SystemPropertyUtil;
import com.dornemex.bos.qing.filesystem.manager.localimpl.FileSysUtil;
import com.dornemex.bos.qing.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GpfDist {
    private int port;
    /**
     * Shared by all instances, so each GpfDist gets a distinct id starting at 1; the id names its
     * data directory, log file and output file.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger(0);
    private int gpfDistId;
    /**
     * Volatile because the AliveChecker thread writes it while other threads read it through
     * isRunning().
     */
    private volatile boolean running = false;
    /**
     * Created anew on each successful run(); AliveChecker shuts it down once the port is found
     * free.
     */
    private ScheduledExecutorService scheduler;

    public GpfDist(int port) {
        this.port = port;
        gpfDistId = ID_COUNTER.incrementAndGet();
    }

    /**
     * Takes the third ancestor of the location this class was loaded from; e.g. a jar at
     * /ws/a/b/app.jar gives /ws. The scheme-specific part drops the "file:" scheme before the path
     * is built.
     */
    private String getWorkSpace() throws URISyntaxException {
        CodeSource codeSource = GpfDist.class.getProtectionDomain().getCodeSource();
        File myJarPath = FileUtil.newFile(codeSource.getLocation().toURI().getSchemeSpecificPart());
        // 到达workspace目录
        File workSpaceFile = myJarPath.getParentFile().getParentFile().getParentFile();
        return workSpaceFile.getAbsolutePath();
    }

    /**
     * E.g. instance id 2 gives <workspace>/temp/gpfdist2.out; the script gets this path as its
     * last argument, and logOutputContent reads it back.
     */
    private String getOutputFileFullPath() throws URISyntaxException {
        String output = "gpfdist" + gpfDistId + ".out";
        return getWorkSpace() + File.separator + "temp" + File.separator + output;
    }

    /**
     * Copies every line of the file into the info log; a missing or unreadable file is logged as
     * an error and not thrown, so run() still goes on to check the exit code.
     */
    private void logOutputContent(String fileName) {
        File outputFile = new File(fileName);
        FileReader fr = null;
        BufferedReader bufferedReader = null;
        try {
            fr = new FileReader(outputFile);
            bufferedReader = new BufferedReader(fr);
            for (String line = bufferedReader.readLine(); null != line; line = bufferedReader.readLine()) {
                CommonLog.info(line);
            }
        } catch (FileNotFoundException e) {
            CommonLog.error("cmd output file not exist", e);
        } catch (IOException e) {
            CommonLog.error("read cmd output failed", e);
        } finally {
            CloseUtils.close(fr);
            CloseUtils.close(bufferedReader);
        }
    }

    private String getLogDir() throws URISyntaxException {
        return getWorkSpace() + File.separator + "logs";
    }

    public void run() {
        CommonLog.info("begin start gpfdist instance ,port:" + port);
        String gpfdistFolder = (String) QDppOptions.GPFDIST_FILE_FOLDER.getValue();
        // Each instance gets its own directory under the configured gpfdist folder, keyed by its
        // id; e.g. folder "gpf" and id 1 give the absolute form of /gpf/1.
        String gpfdistFileDir = FileSysUtil.getAbsoluteFilePath(File.separator + gpfdistFolder + File.separator + gpfDistId);
        FileSysUtil.createAbsolutePathDir(gpfdistFileDir);
        File dir = new File(gpfdistFileDir);
        // setWritable(true, false) grants write access to all users, not just the owner; failure
        // only logs a warning and startup continues.
        if (!dir.setWritable(true, false)) {
            CommonLog.warn("gpfdist dir has no right to write,dir:" + gpfdistFileDir);
        }
        try {
            String logDir = getLogDir();
            String logFullFileName = logDir + File.separator + "gpfdist" + gpfDistId + ".log";
            String outputFile = getOutputFileFullPath();
            // Both values can be overridden through system properties and are passed unchanged;
            // after the script name the arguments are directory, port, log file, these two values
            // and the output file, in that order.
            String wParamValue = SystemPropertyUtil.getString("qing.dpp.gpfdist.start.params.w", "120");
            String mParamValue = SystemPropertyUtil.getString("qing.dpp.gpfdist.start.params.m", "10485760");
            String[] cmdAndArgs = new String[]{"sh", "gpfdistStart.sh", gpfdistFileDir, String.valueOf(port),
                    logFullFileName,
                    wParamValue, mParamValue, outputFile};
            // No working directory is given, so sh looks for gpfdistStart.sh relative to the JVM's
            // current directory.
            Process proc = Runtime.getRuntime().exec(cmdAndArgs);
            // Each stream is drained on its own daemon thread until the script closes it.
            startLogThread(proc.getErrorStream());
            startLogThread(proc.getInputStream());
            // Gives the script three seconds to write its output file before it is read; anything
            // written later is not logged here.
            Thread.sleep(3000);
            logOutputContent(outputFile);
            // Success here means the script exited within 30 seconds with exit code 0.
            boolean succeed = proc.waitFor(30, TimeUnit.SECONDS) && proc.exitValue() == 0;
            if (succeed) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                running = true;
                CommonLog.info("start gpfdist succeed,port:" + port);
                // First check 5 seconds after start, then every 30 seconds.
                scheduler.scheduleAtFixedRate(new AliveChecker(), 5000, 30000, TimeUnit.MILLISECONDS);
            } else {
                running = false;
                CommonLog.info("start gpfdist failed,port:" + port);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; in both catch branches running keeps
            // whatever value it had before.
            Thread.currentThread().interrupt();
            CommonLog.error("start gpfdist error", e);
        } catch (Exception e) {
            CommonLog.error("start gpfdist error", e);
        }
    }

    private void startLogThread(InputStream in) {
        Thread reader = new Thread(() -> logCmdExecuteInfo(in));
        reader.setDaemon(true);
        reader.start();
    }

    private void logCmdExecuteInfo(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                CommonLog.info(line);
            }
        } catch (Exception e) {
            CommonLog.error("read proc output content error", e);
        } finally {
            CloseUtils.close(reader);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public int getPort() {
        return port;
    }

    public int getGpfDistId() {
        return gpfDistId;
    }

    /**
     * Equality uses port and id together, so a restarted instance stays equal to itself in the
     * manager's sets, while two instances on one port remain distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GpfDist)) {
            return false;
        }
        GpfDist gpfDist = (GpfDist) o;
        return getPort() == gpfDist.getPort() &&
                getGpfDistId() == gpfDist.getGpfDistId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPort(), getGpfDistId());
    }

    /**
     * A successful bind of the port is taken to mean the gpfdist is gone; an IOException while
     * binding is taken to mean it still holds the port. The probe socket is closed at once so it
     * does not block a restart on that port.
     */
    private class AliveChecker implements Runnable {
        @Override
        public void run() {
            ServerSocket socket = null;
            try {
                CommonLog.info("begin check port bindable ,port:" + port);
                socket = new ServerSocket(port);
                running = false;
                // Moves this instance from the manager's alive set to its dead set, where the
                // manager's recovery task picks it up and calls run() again.
                GpfDistManger.getInstance().addDeadGpfdist(port);
            } catch (IOException e) {
                running = true;
            } finally {
                try {
                    if (null != socket) {
                        socket.close();
                    }
                } catch (IOException e) {
                    CommonLog.warn("close socket error when checking gpfdist living state");
                }
                if (!running) {
                    // Stops only this instance's scheduler; a later successful run() creates a
                    // fresh one.
                    scheduler.shutdown();
                }
            }
        }
    }
}
