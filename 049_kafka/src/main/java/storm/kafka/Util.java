package storm.kafka;

import java.io.File;

public class Util {

  /** System property naming the directory where the shell components of a topology log. */
  public static final String LOG_DIR_PROPERTY = "storm.log.dir";

  /**
   * The log file of a topology's shell components: {@code <storm.log.dir>/<topologyName>.log}, or
   * null when the property is unset, so that no log_file argument is passed.
   */
  public static String getLogFile(String topologyName) {
    String dir = System.getProperty(LOG_DIR_PROPERTY);
    if (dir == null || dir.isEmpty()) {
      return null;
    }
    return new File(dir, topologyName + ".log").getPath();
  }
}
