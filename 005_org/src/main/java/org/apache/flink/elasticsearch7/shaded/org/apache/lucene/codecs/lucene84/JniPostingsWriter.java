/*
 * Postings writer in the Lucene84 layout whose doc, position and payload files are written by a
 * native segment through SegmentFields calls, while Java writes the terms-dictionary metadata. The
 * constructor creates and tracks the native files, and init writes the terms header. setField
 * selects the native field and its flags. For each term, writeTerm has native code write the
 * postings and return file pointers, which encodeTerm delta-encodes into the terms output. close
 * finishes the native files, and a failing native status code becomes an exception.
 */
package org.apache.flink.elasticsearch7.shaded.org.apache.lucene.codecs.lucene84;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.codecs.BlockTermState;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.codecs.CodecUtil;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.codecs.NormsProducer;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.codecs.PostingsWriterBase;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.codecs.lucene84.Lucene84PostingsFormat.IntBlockTermState;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.FieldInfo;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.IndexFileNames;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.IndexOptions;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.SegmentWriteState;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.TermsEnum;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index.speedup.SegmentFields;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.ByteArrayDataOutput;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.DataOutput;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.Directory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.FSDirectory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.FilterDirectory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.IndexOutput;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.TrackingDirectoryWrapper;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.util.ArrayUtil;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.util.BitUtil;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.util.BytesRef;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.util.FixedBitSet;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.util.UnicodeUtil;

public class JniPostingsWriter extends PostingsWriterBase {
    /**
     * Shared baseline for delta encoding, restored at each new field and for absolute entries;
     * encodeTerm asserts that its docStartFP is 0.
     */
    final static IntBlockTermState emptyState = new IntBlockTermState();
    /**
     * Previous term's state; encodeTerm writes file pointers as differences from it.
     */
    IntBlockTermState lastState;

    protected FieldInfo fieldInfo;
    protected IndexOptions indexOptions;

    /**
     * Set by setField from the field's index options; they decide which values encodeTerm emits
     * and whether totalTermFreq is kept.
     */
    private boolean writeFreqs;
    private boolean writePositions;
    private boolean writePayloads;
    private boolean writeOffsets;

    private Directory dir;
    private SegmentWriteState state;

    // the id of the native segment
    private long segmentId;

    // the id of the field currently being written
    private long fieldId;
    /**
     * Native handle taken from the write state; every file, field and term operation goes through
     * it, and a nonzero status from those calls is treated as failure.
     */
    private SegmentFields nativeFields;

    /**
     * Reusable term buffer grown by copyTerm; only its first term.length bytes belong to the
     * current term.
     */
    private byte[] curTerm;

    // term state values returned by native writeTerm
    private long[] retStates;


    /**
     * Creates a postings writer
     */
    public JniPostingsWriter(SegmentWriteState state) throws IOException {
        // Eight slots, matching the eight values writeTerm reads back from the native call.
        curTerm = new byte[8];
        retStates = new long[8];
        dir = state.directory;
        this.state = state;
        this.segmentId = state.segmentId;
        this.nativeFields = state.segmentFields;

        // The doc file is always created; its codec header bytes are built in Java and handed to
        // the native side together with the full path.
        String docFileName = IndexFileNames.segmentFileName(state.segmentInfo.name, state.segmentSuffix, "doc");
        BytesRef docHeader = getHeader("Lucene84PostingsWriterDoc", Lucene84PostingsFormat.VERSION_CURRENT, state.segmentInfo.getId(), state.segmentSuffix);
        // The directory must unwrap to an FSDirectory, because the native side needs a real file
        // path; any other directory type fails with ClassCastException.
        Path docPath = Paths.get(((FSDirectory) FilterDirectory.unwrap(dir)).getDirectory().toString(), docFileName);
        int ret = nativeFields.createDocFile(state.segmentId, docPath.toString(), docHeader.bytes, docHeader.length);
        if (ret != 0) {
            throw new IOException("Create doc file [" + docFileName + "] failed! ret=" + ret);
        }
        ((TrackingDirectoryWrapper)dir).trackFile(docFileName);

    // Files created natively do not go through the directory, so each one is registered with the
    // tracking wrapper, which dir must be. The position file exists only if some field has
    // positions, and the payload file additionally needs payloads or offsets.
    if (state.fieldInfos.hasProx()) {
      String posFileName = IndexFileNames.segmentFileName(state.segmentInfo.name, state.segmentSuffix, "pos");
      BytesRef posHeader = getHeader("Lucene84PostingsWriterPos", Lucene84PostingsFormat.VERSION_CURRENT, state.segmentInfo.getId(), state.segmentSuffix);
      Path posPath = Paths.get(((FSDirectory) FilterDirectory.unwrap(dir)).getDirectory().toString(), posFileName);
      ret = nativeFields.createPosFile(state.segmentId, posPath.toString(), posHeader.bytes, posHeader.length);
      if (ret != 0) {
        throw new IOException("Create pos file [" + posFileName + "] failed! ret=" + ret);
      }
      ((TrackingDirectoryWrapper)dir).trackFile(posFileName);
      if (state.fieldInfos.hasPayloads() || state.fieldInfos.hasOffsets()) {
        String payFileName = IndexFileNames.segmentFileName(state.segmentInfo.name, state.segmentSuffix, "pay");
        BytesRef payHeader = getHeader("Lucene84PostingsWriterPay", Lucene84PostingsFormat.VERSION_CURRENT, state.segmentInfo.getId(), state.segmentSuffix);
        Path payPath = Paths.get(((FSDirectory) FilterDirectory.unwrap(dir)).getDirectory().toString(), payFileName);
        ret = nativeFields.createPayFile(state.segmentId, payPath.toString(), payHeader.bytes, payHeader.length);
        if (ret != 0) {
          throw new IOException("Create pay file [" + payFileName + "] failed! ret=" + ret);
        }
        ((TrackingDirectoryWrapper)dir).trackFile(payFileName);
      }

    }
    }

    private BytesRef getHeader(String codec, int ver, byte[] id, String suffix) throws IOException {
        // The buffer size is an upper bound; the returned BytesRef is trimmed to the bytes
        // actually written.
        byte[] header = new byte[maxHeaderLength(codec, id, suffix)];
        ByteArrayDataOutput out = new ByteArrayDataOutput(header);
        CodecUtil.writeIndexHeader(out, codec, ver, id, suffix);
        return new BytesRef(header, 0, out.getPosition());
    }

    /**
     * Sums the 4-byte magic, the worst-case UTF-8 size of codec and suffix, the 4-byte version and
     * the id length.
     */
    private int maxHeaderLength(String codec, byte[] id, String suffix) {
        int codecMagincLen = 4;
        int codecLen = UnicodeUtil.maxUTF8Length(codec.length());
        int verLen = 4;
        int idLen = id.length;
        int suffixLen = UnicodeUtil.maxUTF8Length(suffix.length());
        return codecMagincLen + codecLen + verLen + idLen + suffixLen;
    }

    private void copyTerm(BytesRef term) {
        // Grows only when too small, with oversize slack so that longer terms rarely force another
        // allocation; old contents need not be kept because the copy overwrites them.
        if (curTerm.length < term.length) {
            curTerm = new byte[ArrayUtil.oversize(term.length + 1, 1)];
        }
        System.arraycopy(term.bytes, term.offset, curTerm, 0, term.length);
    }


    @Override
    public void init(IndexOutput termsOut, SegmentWriteState state) throws IOException {
        // Written once to the terms file, ahead of all term metadata that encodeTerm produces.
        CodecUtil.writeIndexHeader(termsOut,
                "Lucene84PostingsWriterTerms",
                Lucene84PostingsFormat.VERSION_CURRENT,
                state.segmentInfo.getId(),
                state.segmentSuffix);
        termsOut.writeVInt(Lucene84PostingsFormat.BLOCK_SIZE);
    }

    @Override
    public BlockTermState writeTerm(BytesRef term, TermsEnum termsEnum, FixedBitSet docsSeen, NormsProducer norms) throws IOException {
        // Copied into curTerm because the native call reads from offset 0, while term may start at
        // a nonzero offset in a shared array.
        copyTerm(term);

        // Needs the fieldId set by setField. The native writer fills retStates in this order:
        // docFreq, totalTermFreq, the doc, position and payload start pointers, the singleton doc
        // id, the skip offset and the last position block offset.
        int ret = nativeFields.writeTerm(fieldId, curTerm, 0, term.length, retStates);
        if (ret != 0) {
            throw new IOException("Write term[" + new String(term.bytes, term.offset, term.length) + "] failed! ret=" + ret);
        }

        IntBlockTermState state = new IntBlockTermState();
        state.docFreq = (int)retStates[0];
        // Without frequencies, -1 is reported in place of the native value.
        state.totalTermFreq = writeFreqs ? retStates[1] : -1L;
        state.docStartFP = retStates[2];
        state.posStartFP = retStates[3];
        state.payStartFP = retStates[4];
        state.singletonDocID = (int)retStates[5];
        state.skipOffset = retStates[6];
        state.lastPosBlockOffset = retStates[7];

        return state;
    }

    @Override
    public void encodeTerm(DataOutput out, FieldInfo fieldInfo, BlockTermState termState, boolean absolute) throws IOException {
        final IntBlockTermState state = (IntBlockTermState) termState;
        if (absolute) {
            lastState = emptyState;
            assert lastState.docStartFP == 0;
        }

        // A singleton that follows a singleton at the same doc pointer stores only the zigzag
        // doc-id delta, flagged by a low bit of 1; e.g. ids 10 then 7 give delta -3, zigzag 5,
        // written as 11. Otherwise the doc pointer delta is shifted left with low bit 0, so
        // pointers 100 then 164 write 128, and the raw singleton id follows if there is one.
        if (lastState.singletonDocID != -1
                && state.singletonDocID != -1
                && state.docStartFP == lastState.docStartFP) {
            // encode the delta between consecutive singleton doc IDs
            final long delta = (long) state.singletonDocID - lastState.singletonDocID;
            out.writeVLong((BitUtil.zigZagEncode(delta) << 1) | 0x01);
        } else {
            out.writeVLong((state.docStartFP - lastState.docStartFP) << 1);
            if (state.singletonDocID != -1) {
                out.writeVInt(state.singletonDocID);
            }
        }

        // Position and payload pointers are deltas as well, present only for fields with
        // positions.
        if (writePositions) {
            out.writeVLong(state.posStartFP - lastState.posStartFP);
            if (writePayloads || writeOffsets) {
                out.writeVLong(state.payStartFP - lastState.payStartFP);
            }
        }
        if (writePositions) {
            if (state.lastPosBlockOffset != -1) {
                out.writeVLong(state.lastPosBlockOffset);
            }
        }
        // Offsets equal to -1 are left out rather than written.
        if (state.skipOffset != -1) {
            out.writeVLong(state.skipOffset);
        }
        // The next term is encoded as deltas against this one until setField or an absolute entry
        // resets the baseline.
        lastState = state;
    }

    @Override
    public void setField(FieldInfo fieldInfo) {
        this.fieldInfo = fieldInfo;
        // A native id of 0 means the native segment does not know the field.
        fieldId = nativeFields.getFieldId(segmentId, fieldInfo.name);
        if (fieldId == 0L) {
            throw new RuntimeException("Cannot find field id for field name[" + fieldInfo.name + "]");
        }

        indexOptions = fieldInfo.getIndexOptions();
        // Relies on the declaration order of IndexOptions, so each richer option turns on every
        // flag below it; e.g. DOCS_AND_FREQS_AND_POSITIONS enables freqs and positions but not
        // offsets.
        writeFreqs = indexOptions.compareTo(IndexOptions.DOCS_AND_FREQS) >= 0;
        writePositions = indexOptions.compareTo(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS) >= 0;
        writeOffsets = indexOptions.compareTo(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS) >= 0;
        writePayloads = fieldInfo.hasPayloads();

        // The native side receives the same flags before any of this field's terms are written.
        int ret = nativeFields.flushField(fieldId, writeFreqs, writePositions, writeOffsets, writePayloads);
        if (ret != 0) {
            throw new RuntimeException("Flush segment[" + segmentId + "] field[" + fieldId + "] failed!");
        }

        lastState = emptyState;
    }

    @Override
    public void close() throws IOException {
        // Do close and flush in native fields.
        int ret = nativeFields.closeIndexFiles(state.segmentId, CodecUtil.FOOTER_MAGIC);
        if (ret != 0) {
            throw new IOException("Close index files failed");
        }
    }

    public int getUniqueDocCnt() throws IOException {
        // Counts for the field last chosen by setField; -1 is the native error value, and any
        // other value is returned as the count.
        int ret = nativeFields.getUniqueDocCnt(fieldId);
        if (ret == -1) {
            throw new IOException("Get unique doc cnt failed due to invalid field id:" + fieldId);
        }
        return ret;
    }
}
