/*
 * Mutable holder for one operation in a batch indexing pass. It starts either as an Engine.Index
 * still to be applied or as an already known IndexResult, which may be marked failed. Later steps
 * attach a sequence number and an InternalEngine.IndexingStrategy plan through setters. The
 * constructor is private, so the three factories are the only way to create one.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.engine;

public class BatchIndexItem {
    private Engine.Index index;
    private Engine.IndexResult indexResult;
    /**
     * Stays 0 until setSeqNo is called.
     */
    private long seqNo;
    private InternalEngine.IndexingStrategy plan;
    /**
     * Only failItem sets this; toIndex and toUpdate leave it false.
     */
    private boolean failed;


    private BatchIndexItem(Engine.Index index, Engine.IndexResult indexResult) {
        this.index = index;
        this.indexResult = indexResult;
    }

    public static BatchIndexItem toIndex(Engine.Index index) {
        return new BatchIndexItem(index, null);
    }

    /**
     * The index stays null here, so callers must read getIndexResult.
     */
    public static BatchIndexItem toUpdate(Engine.IndexResult indexResult) {
        return new BatchIndexItem(null, indexResult);
    }

    public static BatchIndexItem failItem(Engine.IndexResult indexResult){
        BatchIndexItem item = new BatchIndexItem(null, indexResult);
        item.failed = true;
        return item;
    }

    public boolean isFailed(){
        return this.failed;
    }


    public Engine.Index getIndex() {
        return index;
    }

    public void setIndex(Engine.Index index) {
        this.index = index;
    }

    public Engine.IndexResult getIndexResult() {
        return indexResult;
    }

    public void setIndexResult(Engine.IndexResult indexResult) {
        this.indexResult = indexResult;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public InternalEngine.IndexingStrategy getPlan() {
        return plan;
    }

    public void setPlan(InternalEngine.IndexingStrategy plan) {
        this.plan = plan;
    }
}
