/*
 * Lucene analyzer that, for any field name, builds its token stream from a new LogtxtTokenizer
 * with no filters added.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.analysis;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.analysis.Analyzer;

public class LogtxtAnalyzer extends Analyzer {
  public LogtxtAnalyzer(){super();}

  @Override
  protected TokenStreamComponents createComponents(String fieldName) {
    return new TokenStreamComponents(new LogtxtTokenizer());
  }
}
