/*
 * Hands a Flink source reader either one split's records or the news that one split has finished.
 * The reader calls nextSplit first, which gives out the stored split id once and makes that
 * split's iterator current, then calls nextRecordFromSplit until it returns null. Of the two
 * factories, one carries records and no finished splits, and the other carries no records and one
 * finished split id.
 */
package org.apache.flink.cdc.connectors.mysql.source.split;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.flink.connector.base.source.reader.RecordsWithSplitIds;

/** An implementation of {@link RecordsWithSplitIds} to host MySQL source records by splits. */
public final class MySqlRecords implements RecordsWithSplitIds<SourceRecords> {

    /**
     * Set to null by the first nextSplit call, so any later call returns null and signals that no
     * more splits are in this batch.
     */
    @Nullable private String splitId;
    @Nullable private Iterator<SourceRecords> recordsForCurrentSplit;
    @Nullable private final Iterator<SourceRecords> recordsForSplit;
    private final Set<String> finishedSnapshotSplits;

    public MySqlRecords(
            @Nullable String splitId,
            @Nullable Iterator<SourceRecords> recordsForSplit,
            Set<String> finishedSnapshotSplits) {
        this.splitId = splitId;
        this.recordsForSplit = recordsForSplit;
        this.finishedSnapshotSplits = finishedSnapshotSplits;
    }

    @Nullable
    @Override
    public String nextSplit() {
        final String nextSplit = this.splitId;
        this.splitId = null;

        // move the records for the next split
        this.recordsForCurrentSplit = nextSplit != null ? recordsForSplit : null;

        // return the ID of this split
        return nextSplit;
    }

    @Nullable
    @Override
    public SourceRecords nextRecordFromSplit() {
        // Before nextSplit has returned a non-null id, this iterator is null and the call below
        // throws.
        final Iterator<SourceRecords> recordsForSplit = this.recordsForCurrentSplit;
        if (recordsForSplit != null) {
            if (recordsForSplit.hasNext()) {
                return recordsForSplit.next();
            } else {
                // Null tells the reader that the current split has no more records in this batch.
                return null;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public Set<String> finishedSplits() {
        return finishedSnapshotSplits;
    }

    public static MySqlRecords forUnfinishedRecords(
            final String splitId, final Iterator<SourceRecords> recordsForSplit) {
        // An empty finished set means the split stays open after these records are consumed.
        return new MySqlRecords(splitId, recordsForSplit, Collections.emptySet());
    }

    public static MySqlRecords forFinishedSplit(final String splitId) {
        // Without a split id, the first nextSplit returns null, so the reader only learns that
        // this split is finished.
        return new MySqlRecords(null, null, Collections.singleton(splitId));
    }
}
