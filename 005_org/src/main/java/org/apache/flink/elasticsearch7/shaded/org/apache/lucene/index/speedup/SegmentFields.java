/*
 * Describes a segment writer driven through opaque long handles: startSegment yields a segment
 * handle, createField and getFieldId yield field handles within it, and the add, flush, write,
 * file and query methods take those handles back. abort takes a segment handle, and
 * setOldToNewArray sets per-instance state that changes how terms are written in IndexServer.
 */
package org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.speedup;

public interface SegmentFields {
    /**
     * In IndexServer this returns a fresh instance that does not carry over the current doc map.
     */
    SegmentFields newInstance();

    long startSegment(boolean writeSort);

    long createField(long segmentId, String fieldName, FieldInfoFormat fieldInfoFormat);

    long addDoc(long segmentId, long fieldId, byte[] codes, int[] documents, int[] pos, byte[] payload);

    long addDoc(long segmentId, long fieldId, int docId, byte[] content, int available);

    long batchAddDoc(long segmentId, long fieldId, int[] docIds, int docSize, byte[] content, int[] contentSize);

    int flushField(long fieldId, boolean writeFreq, boolean writePos, boolean writeOff, boolean writePay);

    int writeTerm(long fieldId, byte[] key, int offset, int length, long[] TermStatusStat);

    int createDocFile(long segmentId, String name, byte[] header, int len);

    int createPosFile(long segmentId, String name, byte[] header, int len);

    int createPayFile(long segmentId, String name, byte[] header, int len);

    int closeIndexFiles(long segmentId, int magic);

    long getFieldId(long segmentId, String fieldName);

    int getUniqueDocCnt(long fieldId);

    int getTermsSize(long segmentId, String fieldName);

    //write to terms
    int getTermsBytes(long segmentId, String fieldName, byte[] terms);

    int sortPostings(long segmentId, String fieldName, int[] postings);

    void abort(long segmentId);

    void setOldToNewArray(int[] oldToNew);
}
