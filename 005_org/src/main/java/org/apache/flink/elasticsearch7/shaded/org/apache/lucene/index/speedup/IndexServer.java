/*
 * Backs SegmentFields with a native library, loaded once when the class initializes, by forwarding
 * each call to a static native method with the same arguments. The long handles returned by
 * startSegment and createField are what later calls take back as segmentId and fieldId. The only
 * Java-side state is an optional doc-ID map per instance, which decides which native term writer
 * writeTerm uses, and abort maps onto the native release call.
 */
package org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.speedup;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class IndexServer implements SegmentFields {
    /**
     * Null means terms are written without remapping document IDs.
     */
    private int[] oldToNewArray = null;

    static {
        // Loading through doPrivileged lets the library load with this class's own permissions
        // when a security manager is active; if loading fails, the class cannot be initialized and
        // none of its methods can be used.
        AccessController.doPrivileged(
                new PrivilegedAction<Void>() {
                    @Override
                    public Void run() {
                        System.loadLibrary("IndexServer");
                        return null;
                    }
                });
    }

    @Override
    public void setOldToNewArray(int[] oldToNewArray) {
        this.oldToNewArray = oldToNewArray;
    }

    @Override
    public SegmentFields newInstance() {
        // The new instance starts with no doc map, even if this one has one set.
        return new IndexServer();
    }

    @Override
    public long startSegment(boolean indexSort) {
        // Segments are always started through the index-sort variant, with the flag passed on
        // unchanged.
        return IndexServer.startSegmentWithIndexSortC(indexSort);
    }

    @Override
    public long createField(long segmentId, String fieldName, FieldInfoFormat fieldInfoFormat) {
        return IndexServer.createFieldC(segmentId, fieldName, fieldInfoFormat);
    }

    @Override
    public long addDoc(long segmentId, long fieldId, byte[] docBytes, int[] docTerms, int[] termsInfos,
                       byte[] payloadBytes) {
        return IndexServer.addDocC(segmentId, fieldId, docBytes, docTerms, termsInfos, payloadBytes);
    }

    @Override
    public long addDoc(long segmentId, long fieldId, int docId, byte[] docBytes, int actualLen) {
        return IndexServer.addDocNewC(segmentId, fieldId, docId, docBytes, actualLen);
    }

    @Override
    public long batchAddDoc(long segmentId, long fieldId, int[] docIds, int docNum, byte[] docBytes, int[] actualLen) {
        return IndexServer.batchAddDocNewC(segmentId, fieldId, docIds, docNum, docBytes, actualLen);
    }

    @Override
    public int flushField(long fieldId, boolean writeFreq, boolean writePos, boolean writeOff, boolean writePay) {
        return IndexServer.flushFieldC(fieldId, writeFreq, writePos, writeOff, writePay);
    }

    @Override
    public int writeTerm(long fieldId, byte[] term, int offset, int length, long[] state) {
        // With a map set, the whole array and its length go to the native call as the doc map; an
        // array of 5 entries, for example, is sent with docMapSize 5.
        if (oldToNewArray != null)
            return IndexServer.writeTermWithDocMapC(fieldId, term, offset, length, state, oldToNewArray, oldToNewArray.length);
        else
            return IndexServer.writeTermC(fieldId, term, offset, length, state);
    }

    @Override
    public int createDocFile(long segmentId, String name, byte[] header, int len) {
        return IndexServer.createDocFileC(segmentId, name, header, len);
    }

    @Override
    public int createPosFile(long segmentId, String name, byte[] header, int len) {
        return IndexServer.createPosFileC(segmentId, name, header, len);
    }

    @Override
    public int createPayFile(long segmentId, String name, byte[] header, int len) {
        return IndexServer.createPayFileC(segmentId, name, header, len);
    }

    @Override
    public int closeIndexFiles(long segmentId, int footerMagic) {
        return IndexServer.closeIndexFilesC(segmentId, footerMagic);
    }

    @Override
    public long getFieldId(long segmentId, String fieldName) {
        return IndexServer.getFieldIdC(segmentId, fieldName);
    }

    @Override
    public int getUniqueDocCnt(long fieldId) {
        return IndexServer.getUniqueDocCntC(fieldId);
    }

    @Override
    public int getTermsSize(long segmentId, String fieldName) {
        return IndexServer.getTermsSizeC(segmentId, fieldName);
    }

    @Override
    public int getTermsBytes(long segmentId, String fieldName, byte[] terms) {
        return IndexServer.getTermsBytesC(segmentId, fieldName, terms);
    }

    @Override
    public int sortPostings(long segmentId, String fieldName, int[] ids) {
        return IndexServer.sortPostingsC(segmentId, fieldName, ids);
    }

    @Override
    public void abort(long segmentId) {
        // Aborting hands the segment handle to the native release call and does nothing else on
        // the Java side.
        IndexServer.release(segmentId);
    }

    public static native long startSegmentC();

    public static native long startSegmentWithIndexSortC(boolean indexSort);

    public static native long createFieldC(long segmentId, String FieldName, FieldInfoFormat fieldInfoFormat);

    public static native long addDocC(long segmentId, long fieldId, byte[] content, int[] tfs, int[] pos, byte[] pays);

    public static native long addDocNewC(long segmentId, long fieldId, int docId, byte[] content, int available);

    public static native long batchAddDocNewC(long segmentId, long fieldId, int[] docIds, int docSize, byte[] content, int[] contentSize);

    public static native int flushFieldC(long fieldId, boolean hasFreq, boolean hasProx, boolean hasOffset, boolean hasPayload);

    public static native int writeTermC(long fieldId, byte[] term, int offset, int length, long[] state);

    public static native int writeTermWithDocMapC(long fieldId, byte[] term, int offset, int length, long[] state, int[] docMap, int docMapSize);

    public static native int createDocFileC(long segmentId, String name, byte[] header, int len);

    public static native int createPosFileC(long segmentId, String name, byte[] header, int len);

    public static native int createPayFileC(long segmentId, String name, byte[] header, int len);

    public static native int closeIndexFilesC(long segmentId, int magic);

    public static native long getFieldIdC(long segmentId, String fieldName);

    public static native int getUniqueDocCntC(long fieldId);

    public static native int getTermsSizeC(long segmentId, String fieldName);

    public static native int getTermsBytesC(long segmentId, String FieldNanme, byte[] bytes);

    public static native int sortPostingsC(long segmentId, String fieldName, int[] ids);

    public static native void release(long segmentId);

    /**
     * Configures logging for the native library; it is static and outside SegmentFields, so it is
     * called on the class rather than through the interface.
     */
    public static native void setLogger(String name, int pattern, int flushThreshold, int rotateCnt, boolean flushLevel, boolean synchronous);
}
