/*
 * Captures a Lucene FieldInfo's indexing settings as plain flags plus an analyzer code, all
 * computed once in the constructor and read back through getters. An instance is what
 * IndexServer.createField hands to the native createFieldC call along with the field name.
 */
package org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.speedup;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.DocValuesType;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.FieldInfo;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.IndexOptions;

//to adapt for the index speedup
public class FieldInfoFormat {
    /**
     * The constant order matters because only ordinals are stored: UNKNOWN is 0, KEYWORD is 1 and
     * STANDARD is 2.
     */
    public enum AnalyzerType {
        UNKNOWN, KEYWORD, STANDARD
    }

    public static final String KEY_TOKENIZED = "tokenized";
    //From IndexableFieldType
    boolean hasVectors;
    boolean hasProx;
    boolean hasOffsets;
    boolean hasFreq;
    boolean hasNorms;
    boolean hasDocValues;
    boolean hasPayloads;

    /**
     * Holds an AnalyzerType ordinal; it stays 0, meaning UNKNOWN, when the field has no tokenized
     * attribute.
     */
    int analyzerType;

    /**
     * 构造器
     *
     * @param fieldInfo 对应的属性信息
     */
    public FieldInfoFormat(FieldInfo fieldInfo) {
        //向量的处理
        this.hasVectors = fieldInfo.hasVectors();

        //索引配置类型
        IndexOptions indexOptions = fieldInfo.getIndexOptions();
        assert indexOptions != IndexOptions.NONE;
        // IndexOptions constants are ordered from NONE up to offsets, so each compareTo test means
        // "at least this level"; for example DOCS_AND_FREQS_AND_POSITIONS sets hasFreq and hasProx
        // but leaves hasOffsets false.
        this.hasFreq = indexOptions.compareTo(IndexOptions.DOCS_AND_FREQS) >= 0;
        this.hasProx = indexOptions.compareTo(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS) >= 0;
        this.hasOffsets = indexOptions.compareTo(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS) >= 0;

        this.hasNorms = fieldInfo.hasNorms();
        this.hasDocValues = fieldInfo.getDocValuesType() != DocValuesType.NONE;
        this.hasPayloads = fieldInfo.hasPayloads();


        String tokenized = fieldInfo.getAttribute(KEY_TOKENIZED);
        if (tokenized != null) {
            // parseBoolean is true only for "true" in any letter case, so any other non-null
            // value, such as "yes", is taken as KEYWORD.
            if (Boolean.parseBoolean(tokenized)) {
                this.analyzerType = AnalyzerType.STANDARD.ordinal();
            } else {
                this.analyzerType = AnalyzerType.KEYWORD.ordinal();
            }
        }
    }

    //引用IndexableType
    public boolean hasVectors() {
        return hasVectors;
    }

    public boolean hasProx() {
        return hasProx;
    }

    public boolean hasOffsets() {
        return hasOffsets;
    }

    public boolean hasFreq() {
        return hasFreq;
    }

    public boolean hasNorms() {
        return hasNorms;
    }

    public boolean hasDocValues() {
        return hasDocValues;
    }

    public boolean hasPayloads() {
        return hasPayloads;
    }

    public int getAnalyzerType() {
        return analyzerType;
    }


}
