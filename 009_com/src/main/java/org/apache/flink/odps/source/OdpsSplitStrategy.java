/*
 * Chooses how an ODPS read session is divided into splits. init configures the split options
 * builder, getSplits pulls splits from the session's assigner, and postProcessSplits can reshape
 * that array into the list that is handed out. BYTE_SIZE and BUCKET take the assigner's splits as
 * they are, while ROW_OFFSET asks for one split over all rows and then cuts it into row ranges
 * sized by the current parallelism.
 */
package org.apache.flink.odps.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.SplitOptions;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.split.InputSplit;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.split.InputSplitAssigner;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.split.impl.RowRangeInputSplit;
import org.apache.flink.util.Preconditions;

/** Split strategy for odps splits. */
public enum OdpsSplitStrategy {
    /**
     * The only strategy that uses splitByteSize.
     */
    BYTE_SIZE {
        @Override
        public SplitOptions.Builder init(long splitByteSize) {
            return SplitOptions.newBuilder().SplitByByteSize(splitByteSize);
        }

        @Override
        public InputSplit[] getSplits(InputSplitAssigner inputSplitAssigner) {
            return inputSplitAssigner.getAllSplits();
        }
    },
    ROW_OFFSET {
        @Override
        public SplitOptions.Builder init(long splitByteSize) {
            return SplitOptions.newBuilder().SplitByRowOffset();
        }

        // One split from row 0 over the whole row count; postProcessSplits checks for exactly this
        // shape.
        @Override
        public InputSplit[] getSplits(InputSplitAssigner inputSplitAssigner) {
            return new InputSplit[] {
                inputSplitAssigner.getSplitByRowOffset(0, inputSplitAssigner.getTotalRowCount())
            };
        }

        @Override
        public List<InputSplit> postProcessSplits(
                InputSplit[] splits, SplitEnumeratorContext<?> context) {
            // For row position, we have got only one split. Need to set the records to read for
            // every split.
            Preconditions.checkArgument(splits.length == 1);
            Preconditions.checkArgument(splits[0] instanceof RowRangeInputSplit);
            RowRangeInputSplit split0 = (RowRangeInputSplit) splits[0];
            Preconditions.checkArgument(split0.getRowRange().getStartIndex() == 0L);
            long totalRecords = split0.getRowRange().getNumRecord();
            String sessionId = split0.getSessionId();

            // Integer division, raised to at least 1 so the loop always advances; with 10 rows and
            // parallelism 4 this gives 2 rows per split and five splits at offsets 0, 2, 4, 6, 8,
            // and with zero rows the loop never runs and the list is empty.
            long recordsPerSplit = Math.max(totalRecords / context.currentParallelism(), 1);
            List<InputSplit> splitsWithOffset = new ArrayList<>();
            for (long offset = 0; offset < totalRecords; offset += recordsPerSplit) {
                splitsWithOffset.add(
                        new RowRangeInputSplit(
                                sessionId,
                                offset,
                                Math.min(recordsPerSplit, totalRecords - offset)));
            }
            return splitsWithOffset;
        }
    },
    BUCKET {
        @Override
        public SplitOptions.Builder init(long splitByteSize) {
            return SplitOptions.newBuilder().SplitByBucket();
        }

        @Override
        public InputSplit[] getSplits(InputSplitAssigner inputSplitAssigner) {
            return inputSplitAssigner.getAllSplits();
        }
    };

    public abstract SplitOptions.Builder init(long splitByteSize);

    public abstract InputSplit[] getSplits(InputSplitAssigner inputSplitAssigner);

    /**
     * Default pass-through for BYTE_SIZE and BUCKET; Arrays.asList gives a fixed-size list backed
     * by the given array.
     */
    public List<InputSplit> postProcessSplits(
            InputSplit[] splits, SplitEnumeratorContext<?> context) {
        return Arrays.asList(splits);
    }
}
