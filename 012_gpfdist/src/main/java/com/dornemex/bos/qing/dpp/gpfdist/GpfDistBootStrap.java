/*
 * Prepares the start script and launches the configured number of gpfdist instances on consecutive
 * ports. prepareStartShell replaces gpfdistStart.sh in the workspace bin directory with the copy
 * bundled as a class resource. startGpfDist then creates one GpfDist per port, runs each
 * synchronously and hands only those that came up to GpfDistManger.
 */
package com.dornemex.bos.qing.dpp.gpfdist;

import com.dornemex.bos.qing.dpp.common.options.QDppOptions;
import com.dornemex.bos.qing.dpp.utils.SystemPropertyUtil;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.FileUtil;
import com.dornemex.bos.qing.util.IOUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * gpfdist进程管理
 *
 */
public class GpfDistBootStrap {

    public void startGpfDist() throws IOException, URISyntaxException {
        prepareStartShell();
        int basePort = (Integer) QDppOptions.GPFDIST_BASE_PORT.getValue();
        // Defaults to two instances; e.g. base port 8000 and count 2 try ports 8000 and 8001. A
        // failed instance is never registered with the manager, so the recovery task never
        // restarts it, and the next instance still takes the next port.
        int gpfDistCount = SystemPropertyUtil.getInt("gpfdist.process.count", 2);
        int gpfDistPort = basePort;
        for (int i = 0; i < gpfDistCount; i++) {
            GpfDist gpfDistInstance = new GpfDist(gpfDistPort);
            gpfDistInstance.run();
            if (gpfDistInstance.isRunning()) {
                GpfDistManger.getInstance().addAliveGpfDist(gpfDistInstance);
            }
            gpfDistPort++;
        }
    }

    private void prepareStartShell() throws URISyntaxException, IOException {
        // 将jar包中的sh文件拷贝到对应的位置
        String binDirPath = getWorkSpace() + File.separator + "bin";
        File dir = new File(binDirPath);
        File[] subFiles = dir.listFiles();
        for (File file : subFiles) {
            // If the existing script cannot be deleted, the method returns quietly and the old
            // file stays in use.
            if (file.getName().equals(GPFDIST_START_SHELL_FILE) && !file.delete()) {
                // 如果该文件删不了
                return;
            }
        }
        String gpfdistStartFile = binDirPath + File.separator + GPFDIST_START_SHELL_FILE;
        File startFile = new File(gpfdistStartFile);
        // A false result means a file of that name exists again after the deletion above; it
        // becomes an IOException that aborts startGpfDist.
        if (!startFile.createNewFile()) {
            // 创建不了
            throw new IOException("no access to create gpfdist start file");
        }
        // The resource name is relative, so it is looked up in this class's package on the
        // classpath.
        InputStream inputStream = getClass().getResourceAsStream(GPFDIST_START_SHELL_FILE);
        FileOutputStream outputStream = new FileOutputStream(startFile);
        try {
            IOUtil.copy(inputStream, outputStream);
            outputStream.flush();
        } finally {
            CloseUtil.close(new Closeable[]{inputStream, outputStream});
        }
    }

    /**
     * Uses the same third-ancestor rule as GpfDist, so both classes resolve the same workspace
     * when loaded from the same location.
     */
    private String getWorkSpace() throws URISyntaxException {
        CodeSource codeSource = GpfDistBootStrap.class.getProtectionDomain()
                .getCodeSource();
        File myJarPath = FileUtil.newFile(codeSource.getLocation().toURI()
                .getSchemeSpecificPart());
        // 到达workspace目录
        File workSpaceFile = myJarPath.getParentFile().getParentFile().getParentFile();
        return workSpaceFile.getAbsolutePath();
    }

    private static final String GPFDIST_START_SHELL_FILE = "gpfdistStart.sh";
}
