package org.apache.flink.connector.hbase.util.analysis.interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.flink.connector.hbase.source.TableInputSplit;
import org.apache.flink.connector.hbase.util.RowKeyInfo;
import org.apache.flink.connector.hbase.util.RowKeyPart;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Class that realize manipulation between HbaseRowKeyInterval.
 */
public class IntervalOperator {

    /**
     * Compares stop rows only.
     */
    public static boolean isGreaterThan(ScanInterval left, ScanInterval right) {
        return Bytes.compareTo(left.getStopRow(), right.getStopRow()) > 0;
    }

    /**
     * Closed-range overlap test that ignores inclusion flags, so [a, b) and [b, c] count as
     * intersecting.
     */
    public static boolean hasIntersection(ScanInterval left, ScanInterval right) {
        return Bytes.compareTo(left.getStartRow(), right.getStopRow()) <= 0 && Bytes.compareTo(left.getStopRow(), right.getStartRow()) >= 0;
    }

    /**
     * Takes the later start and the earlier stop. On equal bounds, the result includes the bound
     * only if both sides include it. Overlap is not checked here; mergeRowkey calls
     * hasIntersection first.
     */
    public static ScanInterval getIntersection(ScanInterval left, ScanInterval right) {
        ScanInterval result = new ScanInterval();
        if (Bytes.compareTo(left.getStartRow(), right.getStartRow()) < 0) {
            result.setStartRow(right.getStartRow(), right.isIncludeStartRow());
        } else if (Bytes.compareTo(left.getStartRow(), right.getStartRow()) == 0) {
            boolean includeStartRow = left.isIncludeStartRow() && right.isIncludeStartRow();
            result.setStartRow(left.getStartRow(), includeStartRow);
        } else {
            result.setStartRow(left.getStartRow(), left.isIncludeStartRow());
        }
        if (Bytes.compareTo(left.getStopRow(), right.getStopRow()) < 0) {
            result.setEndRow(left.getStopRow(), left.isIncludeStopRow());
        } else if (Bytes.compareTo(left.getStopRow(), right.getStopRow()) == 0) {
            boolean includeEndRow = left.isIncludeStopRow() && right.isIncludeStopRow();
            result.setEndRow(left.getStopRow(), includeEndRow);
        } else {
            result.setEndRow(right.getStopRow(), right.isIncludeStopRow());
        }
        //     1010
        // |  1011
        // => 1011
        result.bit = left.bit | right.bit;
        return result;
    }

    /**
     * Takes the earlier start and the later stop. On equal bounds, the result includes the bound
     * if either side does. Any gap between the inputs is absorbed into the result, so call this
     * only for overlapping intervals.
     */
    public static ScanInterval getUnion(ScanInterval left, ScanInterval right) {
        ScanInterval result = new ScanInterval();
        if (Bytes.compareTo(left.getStartRow(), right.getStartRow()) < 0) {
            result.setStartRow(left.getStartRow(), left.isIncludeStartRow());
        } else if (Bytes.compareTo(left.getStartRow(), right.getStartRow()) == 0) {
            boolean includeStartRow = left.isIncludeStartRow() || right.isIncludeStartRow();
            result.setStartRow(left.getStartRow(), includeStartRow);
        } else {
            result.setStartRow(right.getStartRow(), right.isIncludeStartRow());
        }
        if (Bytes.compareTo(left.getStopRow(), right.getStopRow()) < 0) {
            result.setEndRow(right.getStopRow(), right.isIncludeStopRow());
        } else if (Bytes.compareTo(left.getStopRow(), right.getStopRow()) == 0) {
            boolean includeEndRow = left.isIncludeStopRow() || right.isIncludeStopRow();
            result.setEndRow(left.getStopRow(), includeEndRow);
        } else {
            result.setEndRow(left.getStopRow(), left.isIncludeStopRow());
        }
        // combine the bit flags of both intervals
        //     1010
        // |  1011
        // => 1011
        result.bit = left.bit | right.bit;
        return result;
    }

    /**
     * Prepends add's bytes to target's, because getIntersection walks from the last key part
     * toward the first. Example: target start {0x05} with add start {0x01} becomes {0x01, 0x05}.
     * On the first call target's rows are null, so add's rows and flags are copied as they are.
     * After that, a bound stays inclusive only if both were.
     */
    public static void add(ScanInterval target, ScanInterval add) {
        if (target.getStartRow() != null) {
            boolean includeStartRow = target.isIncludeStartRow() && add.isIncludeStartRow();
            target.setStartRow(Bytes.add(add.getStartRow(), target.getStartRow()), includeStartRow);
        } else {
            target.setStartRow(add.getStartRow(), add.isIncludeStartRow());
        }
        if (target.getStopRow() != null) {
            boolean includeEndRow = target.isIncludeStopRow() && add.isIncludeStopRow();
            target.setEndRow(Bytes.add(add.getStopRow(), target.getStopRow()), includeEndRow);
        } else {
            target.setEndRow(add.getStopRow(), add.isIncludeStopRow());
        }
    }

    /**
     * Calculate log2(x).
     *
     * @param x integer
     * @return log2(x)
     */
    public static int log2(int x) {
        // Floor of log2, which for a bit mask is the index of its highest set bit: log2(6) = 2,
        // log2(1) = 0. Java evaluates log(0) as -Infinity, so x = 0 gives Integer.MIN_VALUE.
        return (int) (Math.log(x) / Math.log(2));
    }

    /**
     * Returns the input array itself, not a copy, when it is no longer than count.
     */
    public static byte[] takeRight(byte[] array, int count) {
        int len = array.length;
        if (array.length <= count) return array;
        else {
            return Arrays.copyOfRange(array, len - count, len);
        }
    }

    /**
     * Returns the input array itself, not a copy, when it is no longer than count.
     */
    public static byte[] take(byte[] array, int count) {
        if (array.length <= count) return array;
        else {
            return Arrays.copyOfRange(array, 0, count);
        }
    }

    /**
     * Intercept the sub-list of the subRowkey in the rowkey.
     * The offset of the rowkey is obtained by calculation,
     * no need to pass the offset parameter in the method.
     *
     * @param rowkeyComponent rowkey
     * @param rowkeyPart      inspected rowkey part
     * @param rowkeyLength    length of rowkey
     * @param appendLength    length of replenishment
     * @return sub-rowkey
     */
    public static ScanInterval getSubRowkey(ScanInterval rowkeyComponent, RowKeyPart rowkeyPart, int rowkeyLength, int appendLength) {
        // takeRight by (rowkeyLength - offset) aligns both full-length rows and rows already
        // trimmed at the offset to begin at this part. Example: length 10, offset 4, part length
        // 3, appendLength 2 keeps the last 6 bytes, then the first 5 of them. appendLength carries
        // the bytes of following parts that neither side constrains.
        byte[] startKey = rowkeyComponent.getStartRow();
        byte[] subRowkeyStart = take(takeRight(startKey, rowkeyLength - rowkeyPart.getOffset()), (rowkeyPart.getLength() + appendLength));
        byte[] endKey = rowkeyComponent.getStopRow();
        byte[] subRowkeyEnd = take(takeRight(endKey, rowkeyLength - rowkeyPart.getOffset()), (rowkeyPart.getLength() + appendLength));
        ScanInterval subRowkey = new ScanInterval();
        subRowkey.setStartRow(subRowkeyStart, rowkeyComponent.isIncludeStartRow());
        subRowkey.setEndRow(subRowkeyEnd, rowkeyComponent.isIncludeStopRow());
        return subRowkey;
    }

    /**
     * @param left        left fragment interval
     * @param right       right fragment interval
     * @param rowkeyInfo  rowkey structure
     * @param rowkeyNum   inspected rowkey number
     * @param appendLength length of replenishment
     * @return intersection of the two sub-rowkeys, or null if they do not intersect
     */
    public static ScanInterval mergeRowkey(ScanInterval left, ScanInterval right, RowKeyInfo rowkeyInfo, int rowkeyNum, int appendLength) {
        // Only composite or projected keys are sliced down to the part; otherwise the whole
        // intervals are compared. Null means the slices do not overlap, which the caller treats as
        // an empty intersection.
        int rowKeyLength = rowkeyInfo.getFixedPartLength();
        ScanInterval leftSubRowkey;
        if (rowkeyInfo.isCompositeKey() || (rowkeyInfo.rowKeyIsSet() && rowkeyInfo.areKeysProjected())) {
            leftSubRowkey = getSubRowkey(left, rowkeyInfo.getAllKeys().get(rowkeyNum), rowKeyLength, appendLength);
        } else {
            leftSubRowkey = left;
        }
        ScanInterval rightSubRowkey;
        if (rowkeyInfo.isCompositeKey() || (rowkeyInfo.rowKeyIsSet() && rowkeyInfo.areKeysProjected())) {
            rightSubRowkey = getSubRowkey(right, rowkeyInfo.getAllKeys().get(rowkeyNum), rowKeyLength, appendLength);
        } else {
            rightSubRowkey = right;
        }
        if (hasIntersection(leftSubRowkey, rightSubRowkey)) {
            return getIntersection(leftSubRowkey, rightSubRowkey);
        } else {
            return null;
        }
    }

    /**
     * Null means "no constraint", so the other side is returned as is. A non-null but empty result
     * means no row matches. Pairs whose highest bits differ are always combined; pairs with the
     * same highest bit are combined only when they overlap.
     */
    public static ScanInterval[] getIntersection(ScanInterval[] leftInterval, ScanInterval[] rightInterval, RowKeyInfo rowkeyInfo) {
        if (leftInterval == null) {
            return rightInterval;
        } else if (rightInterval == null) {
            return leftInterval;
        } else {
            List<ScanInterval> result = new ArrayList<>();
            for (ScanInterval left : leftInterval) {
                for (ScanInterval right : rightInterval) {
                    if (log2(left.bit) != log2(right.bit) || hasIntersection(left, right)) {
                        ScanInterval current = new ScanInterval();
                        // determine the rowkey component of each loop
                        int leftBit = left.bit;
                        int rightBit = right.bit;
                        boolean nullSetFlag = false; // NullSet.
                        // Walks the bits from least significant, so rowkeyNum counts down from the
                        // last part. The loop ends once no higher bit is set on either side, so
                        // the result starts at the leading constrained part. Example: left 0b100,
                        // right 0b001 takes right's slice of part 2, then carries part 1's length,
                        // then takes left's part 0 plus part 1. The result bit is 0b101.
                        int rowkeyNum = rowkeyInfo.getKeys().size() - 1;
                        int appendLength = 0;
                        while (!(leftBit == 0 && rightBit == 0) && !nullSetFlag) {
                            //  repeateBit -> repeat bit
                            int repeateBit = leftBit & rightBit;
                            // the last bit of the And operation result is 1, and the corresponding digits of two integers are 1, which means that two components participate in the
                            // intersection operation of the subRowkey according to the bitflag
                            if (repeateBit % 2 == 1) {
                                // merge the results of the subRowkey, if the result is empty, it means there is a null intersection in this layer
                                ScanInterval mergedRowkey = mergeRowkey(left, right, rowkeyInfo, rowkeyNum, appendLength);
                                if (mergedRowkey == null) {
                                    nullSetFlag = true;
                                } else {
                                    add(current, mergedRowkey);
                                }
                                appendLength = 0;
                            } else {
                                if (leftBit % 2 == 1) {
                                    add(current, getSubRowkey(left, rowkeyInfo.getKeys().get(rowkeyNum), rowkeyInfo.getFixedPartLength(), appendLength));
                                    appendLength = 0;
                                } else if (rightBit % 2 == 1) {
                                    add(current, getSubRowkey(right, rowkeyInfo.getKeys().get(rowkeyNum), rowkeyInfo.getFixedPartLength(), appendLength));
                                    appendLength = 0;
                                }
                                // if two elements are both 0, append the length of the corresponding rowKeypart of the component
                                else {
                                    appendLength += rowkeyInfo.getKeys().get(rowkeyNum).getLength();
                                }
                            }
                            leftBit >>= 1;
                            rightBit >>= 1;
                            rowkeyNum -= 1;
                        }
                        // the intersection comparison of each layer is completed
                        if (!nullSetFlag) {
                            // update bit flag
                            current.bit = left.bit | right.bit;
                            result.add(current);
                        }
                    }
                }
            }
            return result.toArray(new ScanInterval[0]);
        }
    }

    /**
     * Get the union of two rowkeyIntervals.
     *
     * @param leftInterval  first rowkey array
     * @param rightInterval second rowkey array
     * @return union result
     */
    public static ScanInterval[] getUnion(ScanInterval[] leftInterval, ScanInterval[] rightInterval) {
        // Null on either side means that side is unconstrained, and so is the union. An empty side
        // yields the other side.
        if (leftInterval == null || rightInterval == null) {
            return null;
        } else {
            List<ScanInterval> result = new ArrayList<>();
            int tailLeft = 0, tailRight = 0;
            ScanInterval current;
            if (leftInterval.length == 0 || rightInterval.length == 0) {
                if (leftInterval.length != 0) {
                    return leftInterval;
                } else if (rightInterval.length != 0) {
                    return rightInterval;
                } else return result.toArray(new ScanInterval[0]);
            } else {
                // The highest bit of each side's first interval picks the leading part. When these
                // differ, the side with the lower one is returned whole and nothing is merged.
                int logLeftBit = log2(leftInterval[0].bit);
                int logRightBit = log2(rightInterval[0].bit);
                if (logLeftBit > logRightBit) return rightInterval;
                else if (logLeftBit < logRightBit) return leftInterval;
                else {
                    // Starts from whichever first interval has the smaller stop row. Overlapping
                    // intervals are then folded into current, and disjoint ones are emitted in
                    // stop-row order.
                    if (isGreaterThan(leftInterval[0], rightInterval[0])) {
                        tailRight++;
                        current = rightInterval[0];
                    } else {
                        tailLeft++;
                        current = leftInterval[0];
                    }
                    while (tailLeft != leftInterval.length && tailRight != rightInterval.length) {
                        ScanInterval left = leftInterval[tailLeft];
                        ScanInterval right = rightInterval[tailRight];
                        if (hasIntersection(current, right)) {
                            current = getUnion(current, right);
                            tailRight++;
                        } else if (hasIntersection(current, left)) {
                            current = getUnion(current, left);
                            tailLeft++;
                        } else {
                            result.add(current);
                            if (isGreaterThan(left, right)) {
                                tailRight++;
                                current = right;
                            } else {
                                tailLeft++;
                                current = left;
                            }
                        }
                    }
                    // Drains the remainder of each side. After a disjoint interval is emitted,
                    // current becomes null, so the rest are added unmerged.
                    for (int i = tailLeft; i != leftInterval.length; ++i) {
                        ScanInterval component = leftInterval[i];
                        if (current != null && hasIntersection(current, component)) {
                            current = getUnion(current, component);
                        } else {
                            if (current != null) {
                                result.add(current);
                                current = null;
                            }
                            result.add(component);
                        }
                    }
                    for (int i = tailRight; i != rightInterval.length; ++i) {
                        ScanInterval component = rightInterval[i];
                        if (current != null && hasIntersection(current, component)) {
                            current = getUnion(current, component);
                        } else {
                            if (current != null) {
                                result.add(current);
                                current = null;
                            }
                            result.add(component);
                        }
                    }
                    if (current != null) {
                        result.add(current);
                    }
                    return result.toArray(new ScanInterval[0]);
                }
            }
        }
    }

    /**
     * Crop multiple small subintervals from the region's interval according to the filtering conditions to determine the specific region
     * corresponding to the filtering conditions. Then adjust the region's interval and return the adjusted region.
     *
     * @param filterIntervals filtering conditions intervals
     * @param regionsInfo     region array
     * @return region array after adjustment
     */
    public static TableInputSplit[] mergeRegions(ScanInterval[] filterIntervals, TableInputSplit[] regionsInfo) {
        // For each filter interval, emits one split per overlapping region, clipped to that
        // interval. Split numbers keep increasing across all filter intervals. The AtomicInteger
        // lets the lambda update the counter.
        List<TableInputSplit> result = new ArrayList<>();
        // hbaseInputSplit virtual region number
        AtomicInteger splitNum = new AtomicInteger(0);
        Arrays.stream(filterIntervals)
                // Find the starting region and final region for each expected rowkey component
                .forEach(filterInterval -> {
                    // skip the regions that end before the start of the filter interval
                    int tail = 0;
                    // An empty stop row marks an open-ended region, which is never skipped.
                    while (tail < regionsInfo.length
                            && regionsInfo[tail].getScanInterval().getStopRow().length != 0
                            && Bytes.compareTo(filterInterval.getStartRow(), regionsInfo[tail].getScanInterval().getStopRow()) > 0) {
                        tail++;
                    }
                    boolean exitFlag = false;
                    // stop once a region covers the end of the filter interval or no regions are left
                    while (tail < regionsInfo.length && !exitFlag) {
                        TableInputSplit region = regionsInfo[tail];
                        ScanInterval regionInterval = region.getScanInterval();
                        TableInputSplit split = new TableInputSplit(splitNum.getAndIncrement(), region.getHostnames(), region.getTableName());
                        // clip the region's interval to the filter interval
                        ScanInterval splitInterval = new ScanInterval();
                        // Picks the later of the two starts. An empty region start row counts as
                        // earlier than any filter start.
                        if (regionInterval.getStartRow().length != 0 && Bytes.compareTo(regionInterval.getStartRow(), filterInterval.getStartRow()) >= 0) {
                            splitInterval.setStartRow(regionInterval.getStartRow(), regionInterval.isIncludeStartRow());
                        } else {
                            splitInterval.setStartRow(filterInterval.getStartRow(), filterInterval.isIncludeStartRow());
                        }
                        // An empty region stop row counts as past the filter's stop. Once a region
                        // reaches beyond the filter's stop, the split ends at the filter's stop
                        // and this is the last split for that interval.
                        if (regionInterval.getStopRow().length != 0 && Bytes.compareTo(regionInterval.getStopRow(), filterInterval.getStopRow()) <= 0) {
                            splitInterval.setEndRow(regionInterval.getStopRow(), regionInterval.isIncludeStopRow());
                        } else {
                            splitInterval.setEndRow(filterInterval.getStopRow(), filterInterval.isIncludeStopRow());
                            exitFlag = true;
                        }
                        split.setScanInterval(splitInterval);
                        result.add(split);
                        tail++;
                    }
                });
        return result.toArray(new TableInputSplit[0]);
    }
}
