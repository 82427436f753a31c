/*
 * Supplies a LogtxtAnalyzer to index analysis setup: the constructor passes the index settings,
 * name and settings to the base provider and builds one analyzer, which get() then returns.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.analysis;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Settings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.env.Environment;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.IndexSettings;

public class LogtxtAnalyzerProvider extends AbstractIndexAnalyzerProvider<LogtxtAnalyzer>{
  private final LogtxtAnalyzer analyzer;

  public LogtxtAnalyzerProvider(IndexSettings indexSettings, Environment environment, String name, Settings settings){
    super(indexSettings, name, settings);
    analyzer = new LogtxtAnalyzer();
  }

  @Override
  public LogtxtAnalyzer get() {
    // Every call returns the same instance built in the constructor.
    return analyzer;
  }
}
