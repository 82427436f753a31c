package org.apache.flink.jstorm.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How a topology is deployed on YARN: the Flink command-line YARN options (-yjm, -ytm, -ys, -yqu,
 * -ynm, -yD key=value, ...) and the Flink configuration directory they apply to.
 */
public class YarnConfig implements Serializable {
  private List<String> cmdArgs = new ArrayList<>();
  private String flinkConfDir;

  public List<String> getCmdArgs() {
    return cmdArgs;
  }

  public void setCmdArgs(List<String> cmdArgs) {
    this.cmdArgs = cmdArgs;
  }

  public String getFlinkConfDir() {
    return flinkConfDir;
  }

  public void setFlinkConfDir(String flinkConfDir) {
    this.flinkConfDir = flinkConfDir;
  }
}
