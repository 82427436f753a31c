/*
 * Tracks CPU time and memory used by tasks over sliding time windows, grouped by index and by
 * task, and also keeps a short list of the tasks with the most memory. Callers open a baseline for
 * each task and thread with startTaskRecord, then call updateTaskResourceUsage with cumulative
 * readings. Each positive delta goes into a per-index history of one-second buckets and into a
 * per-task history, and the final call with delete set drops the baseline. Both histories prune
 * old entries on write and on read, and the task history keeps a key only while that task holds a
 * slot in some recent group's top CPU or memory list. Readers get the top entries ranked by a
 * weighted mix of CPU and memory shares, and every timestamp comes from the injected clock.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.tasks;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.apache.flink.elasticsearch7.shaded.com.carrotsearch.hppc.cursors.ObjectCursor;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.cluster.metadata.IndexMetadata;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.cluster.service.ClusterService;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.Strings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamOutput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.Writeable;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.unit.ByteSizeValue;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.unit.TimeValue;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.util.concurrent.ConcurrentCollections;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContentFragment;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentBuilder;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.Index;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceUsageRecorder {
    private static final Logger logger = LogManager.getLogger(ResourceUsageRecorder.class);

    // 索引/任务记录 超时时间
    private static final long INDICES_TIME_OUT_IN_MS = 5 * 60l * 1000l;
    /**
     * Task history is kept for one hour, against five minutes for indices; task groups live one
     * group interval longer than that (see keepTasksInTopN).
     */
    private static final long TASKS_TIME_OUT_IN_MS = 60 * 60l * 1000l;

    // 索引/任务记录大小
    private static final int RECORD_DEFAULT_SIZE = 30;
    // 默认排序 cpu权重
    private static final int SORT_CPU_DEFAULT_WEIGHT = 70;
    // 保存topN使用任务数
    private static final int TOP_TASKS_SIZE = 5;
    /**
     * Each one-second group keeps at most this many tasks (30) in each of its CPU and memory
     * lists, the same number as the default result size.
     */
    private static final int TOP_TASKS_SIZE_IN_GROUP = RECORD_DEFAULT_SIZE;
    // 任务采样分组间隔（滑动窗口）
    private static final int GROUP_INTERVAL_IN_MS = 1000;
    // 清理无效历史记录周期
    private static final long CLEAR_RECORD_INTERVAL_IN_MS = 5 * 60l * 1000l;

    // 索引id与资源映射
    private final ObjectResourceUsageRecorder<Index> indicesUsage
            = new ObjectResourceUsageRecorder<>(INDICES_TIME_OUT_IN_MS, GROUP_INTERVAL_IN_MS);
    // 任务id与资源映射
    private final ObjectResourceUsageRecorderWithTopN tasksUsage
            = new ObjectResourceUsageRecorderWithTopN(TASKS_TIME_OUT_IN_MS, GROUP_INTERVAL_IN_MS, TOP_TASKS_SIZE_IN_GROUP);
    // 任务线程与资源映射
    private final Map<String, RecordResourceUsage> taskThreadUsage = ConcurrentCollections.newConcurrentMapWithAggressiveConcurrency();
    // topN 任务资源记录
    private final List<TaskResourceRecord> topTaskUsage = new ArrayList<>();
    // 任务 与开始时间映射
    private final Map<Long, Long> taskStartTime = ConcurrentCollections.newConcurrentMapWithAggressiveConcurrency();

    /**
     * May be null, in which case index aliases are reported as an empty array.
     */
    private final ClusterService clusterService;
    /**
     * Time of the last sweep of expired history; it changes only on a deleting update call, so
     * sweeps happen at most once per five-minute interval and only when some task closes its
     * record.
     */
    private long lastClearTime;
    /**
     * Every timestamp and expiry check reads this supplier, so its values decide bucket boundaries
     * and window age.
     */
    private final LongSupplier currentTimeMillis;

    /**
     * Seeding lastClearTime with the current clock delays the first sweep until a full five
     * minutes after construction.
     */
    ResourceUsageRecorder(final ClusterService clusterService, LongSupplier currentTimeMillis) {
        this.clusterService = clusterService;
        this.currentTimeMillis = currentTimeMillis;
        this.lastClearTime = currentTimeMillis.getAsLong();
    }

    /**
     * Keys baseline snapshots by task id and thread id, e.g. task 42 on thread 7 gives "42-7", so
     * a task running on several threads keeps a separate baseline per thread.
     */
    private static String getTaskKey(Task task, long threadId) {
        return task.getId() + "-" + threadId;
    }

    /**
     * Stores the current cumulative CPU and memory readings as the baseline for later deltas, with
     * start and update time both set to now; a second call for the same key keeps the first
     * baseline and only logs a warning.
     */
    public void startTaskRecord(Task task, long threadId, TaskResourceUsage usage) {
        String taskKey = getTaskKey(task, threadId);
        if (!taskThreadUsage.containsKey(taskKey)) {
            long startTime = currentTimeMillis.getAsLong();
            taskThreadUsage.put(taskKey, new RecordResourceUsage(
                    usage.getCpuTimeInNanos(),
                    usage.getMemoryInBytes(),
                    startTime,
                    startTime));
        } else {
            logger.warn("Task：{} threadId: {} already start record", task.getId(), threadId);
        }
    }

    /**
     * Convenience form that keeps the baseline open after recording.
     */
    public void updateTaskResourceUsage(Index index, TaskResourceUsage usage, Task task, long threadId) {
        updateTaskResourceUsage(index, usage, task, threadId, false);
    }

    /**
     * Turns a cumulative reading into an increment over the stored baseline and files it under the
     * index and the task. With delete set, the baseline is dropped afterwards, so that must be the
     * last call for this task and thread; any later call finds no baseline and returns after a
     * warning.
     */
    public void updateTaskResourceUsage(Index index, TaskResourceUsage usage, Task task, long threadId, boolean delete) {
        String taskKey = getTaskKey(task, threadId);
        long nowInMillis = currentTimeMillis.getAsLong();
        RecordResourceUsage lastUsage = taskThreadUsage.get(taskKey);
        // No baseline means startTaskRecord was never called or the record was already closed;
        // nothing is recorded.
        if (lastUsage == null) {
            logger.warn("Task：{} threadId: {} already stop record", task.getId(), threadId);
            return;
        }

        // Readings are cumulative, so a baseline of 5,000,000 ns and a reading of 8,000,000 ns
        // give an increment of 3,000,000 ns.
        long incrementCpu = usage.getCpuTimeInNanos() - lastUsage.cpuInNanos;
        long incrementMem = usage.getMemoryInBytes() - lastUsage.memInBytes;
        // An increment is kept only when both deltas are positive; otherwise the baseline stays as
        // it was, and the next call measures from that older reading.
        if (incrementCpu > 0 && incrementMem > 0) {
            // The increment is stamped with the previous snapshot time, the start of the interval
            // it covers, and keeps the original start time.
            RecordResourceUsage incrementUsage = new RecordResourceUsage(
                    incrementCpu, incrementMem,
                    lastUsage.updateTime, lastUsage.startTime
            );
            recordResourceUsageInternal(index, task, incrementUsage);
            // 更新线程资源记录
            if (!delete) {
                // Moves the baseline to the current absolute readings and now; this is skipped on
                // delete because the key is removed just below.
                taskThreadUsage.replace(taskKey, new RecordResourceUsage(
                        usage.getCpuTimeInNanos(), usage.getMemoryInBytes(),
                        nowInMillis, lastUsage.startTime
                ));
            }
        }

        if (delete) {
            taskThreadUsage.remove(taskKey);
            // 定时清理无效历史记录
            if (nowInMillis - lastClearTime >= CLEAR_RECORD_INTERVAL_IN_MS) {
                lastClearTime = nowInMillis;
                clearInvalidRecord();
            }
        }
    }

    /**
     * Keeps the five tasks with the largest single reported memory reading, apart from the
     * windowed histories. The first call for a task id fixes its start time; a FINISHED action
     * clears that entry, so a later reuse of the id starts fresh.
     */
    public void recordTopTaskResourceUsage(Task task, TaskResourceUsage usage, TaskResourceTrackingService.RecordAction action) {
        long updateTime = currentTimeMillis.getAsLong();
        long startTime = taskStartTime.computeIfAbsent(task.getId(), k -> updateTime);
        TaskResourceRecord record = new TaskResourceRecord(
                task.getId(), task.getParentTaskId(),
                task.getType(), task.getAction(),
                task.getDescription(), task.getRequestDescription(),
                usage.getCpuTimeInNanos(), usage.getMemoryInBytes(),
                updateTime, startTime
        );
        if (action == TaskResourceTrackingService.RecordAction.FINISHED) {
            taskStartTime.remove(task.getId());
        }
        // Readings with zero CPU or zero memory are dropped only after the start-time bookkeeping,
        // so a FINISHED call still clears the start time.
        if (record.cpuInNanos == 0 || record.memInBytes == 0) {
            return;
        }

        // Writers and getTopTasksResourceUsage all lock the list's own monitor.
        synchronized (topTaskUsage) {
            // A task appears at most once: its earlier record, found by task id alone, is replaced
            // by the newer reading.
            for (TaskResourceRecord item : topTaskUsage) {
                if (item.taskId == record.taskId) {
                    topTaskUsage.remove(item);
                    break;
                }
            }
            topTaskUsage.add(record);
            // compareWithMemory orders by memory descending and then CPU descending, so the entry
            // at index TOP_TASKS_SIZE is the smallest; only one record was added, so removing that
            // single entry brings the list back to five.
            topTaskUsage.sort(RecordResourceUsage::compareWithMemory);
            if (topTaskUsage.size() > TOP_TASKS_SIZE) {
                topTaskUsage.remove(TOP_TASKS_SIZE);
            }
        }
    }

    /**
     * 获取指定时间窗口内的索引采样数据
     */
    public List<IndexResourceRecord> getIndicesResourceUsage(int size, int sortWeightCpu) {
        // A size of 0 gives an empty list, a negative size means 30, and a weight outside 0 to 100
        // means 70; the cast holds because the index recorder builds only IndexResourceRecord
        // results.
        return (List<IndexResourceRecord>)this.indicesUsage.getResourceUsage(size, sortWeightCpu);
    }

    /**
     * 获取指定时间窗口内的任务采样数据
     */
    public List<TaskResourceRecord> getTasksResourceUsage(int size, int sortWeightCpu) {
        // The task recorder's keys are TaskResourceRecord, so every result element it builds is
        // one too.
        return (List<TaskResourceRecord>)this.tasksUsage.getResourceUsage(size, sortWeightCpu);
    }

    /**
     * 获取当前topN任务资源数据
     */
    public List<TaskResourceRecord> getTopTasksResourceUsage() {
        // Returns a copy taken under the lock, so callers can iterate it while writers keep
        // changing the original.
        synchronized (topTaskUsage) {
            return new ArrayList<>(topTaskUsage);
        }
    }

    /**
     * Weight given to the CPU share in the composite rank; memory gets the rest of 100.
     */
    public static int getSortCpuDefaultWeight() {
        return SORT_CPU_DEFAULT_WEIGHT;
    }

    /**
     * The per-index history merges increments that fall within one second of its newest bucket,
     * while the per-task history stores each increment as its own entry. The task key built here
     * is equal for every increment of the same task, so all of them land under one map key.
     */
    private void recordResourceUsageInternal(Index index, Task task, RecordResourceUsage usage) {
        this.indicesUsage.put(index, usage, true);
        TaskResourceRecord taskKey = new TaskResourceRecord(task, usage);
        this.tasksUsage.put(taskKey, usage, false);
    }

    /**
     * Runs the expiry sweep on both histories and drops keys whose lists become empty.
     */
    private void clearInvalidRecord() {
        this.indicesUsage.clearInvalidRecord();
        this.tasksUsage.clearInvalidRecord();
    }

    /**
     * Reads the index's aliases from the current cluster state; with no cluster service it returns
     * an empty array, and when the lookup fails the error is logged and the aliases gathered so
     * far are returned.
     */
    private String[] indexAlias(Index index) {
        ArrayList<String> list = new ArrayList<>();
        if (this.clusterService != null) {
            try {
                IndexMetadata indexMetadata = this.clusterService.state().metadata().getIndexSafe(index);
                for (ObjectCursor<String> alias: indexMetadata.getAliases().keys()) {
                    list.add(alias.value);
                }
            }
            catch (Exception e) {
                logger.error("Get indexMetadata error: ", e);
            }
        }
        return list.toArray(Strings.EMPTY_ARRAY);
    }

    /**
     * Sliding-window history per key: each key maps to a list ordered newest first, and entries
     * are trimmed from the tail once they are expireInMillis old. internalInMillis is the bucket
     * width used when merging.
     */
    private class ObjectResourceUsageRecorder<T> {
        protected final Map<T, LinkedList<RecordResourceUsage>> resourceUsage;
        protected final long expireInMillis;
        protected final long internalInMillis;

        public ObjectResourceUsageRecorder(long expireInMillis, long internalInMillis) {
            assert expireInMillis >= 0 : "expireInMillis must be greater then or equal to 0";
            assert internalInMillis >= 0 : "internalInMillis must be greater then or equal to 0";

            this.resourceUsage = ConcurrentCollections.newConcurrentMapWithAggressiveConcurrency();
            this.expireInMillis = expireInMillis;
            this.internalInMillis = internalInMillis;
        }

        /**
         * The list is created and changed atomically for its key, under its own lock. Expired
         * buckets are pruned on every put.
         */
        public void put(T object, RecordResourceUsage info, boolean merge) {
            this.resourceUsage.compute(object, (k, list) -> {
                if (list == null) {
                    list = new LinkedList<>();
                }
                synchronized (list) {
                    addOrMerge(info, list, merge);
                    // Age is measured against the clock, not the entry's own time, so an increment
                    // stamped with an old snapshot time can be pruned right after it is added.
                    removeExpired(list, ResourceUsageRecorder.this.currentTimeMillis.getAsLong());
                }
                return list;
            });
        }

        /**
         * With merge off, or with an empty list, the entry is always added. Otherwise it is summed
         * into the newest bucket when it falls less than internalInMillis after that bucket: with
         * a width of 1000 and a head at 5000, an entry at 5600 merges, but one at 6000 starts a
         * new bucket.
         */
        private void addOrMerge(RecordResourceUsage info, LinkedList<RecordResourceUsage> list, boolean merge) {
            RecordResourceUsage last = merge && !list.isEmpty() ? list.getFirst() : null;
            if (last == null
                    || info.updateTime - last.updateTime >= internalInMillis) {
                // A copy is stored because merged buckets are changed in place.
                list.addFirst(new RecordResourceUsage(info));
            }
            else {
                // The bucket keeps its first timestamps; only the totals grow.
                last.cpuInNanos += info.cpuInNanos;
                last.memInBytes += info.memInBytes;
                last.compositeResource += info.compositeResource;
            }
        }

        /**
         * Drops entries from the oldest end while they are at least expireInMillis old, and stops
         * at the first tail entry that is still inside the window.
         */
        private void removeExpired(LinkedList<RecordResourceUsage> list, long timeInMillis) {
            while (!list.isEmpty()
                    && timeInMillis - list.getLast().updateTime >= expireInMillis) {
                list.removeLast();
            }
        }

        /**
         * Works in two passes. First, under each list's lock, it prunes and notes keys left empty.
         * Then it removes each noted key only if its list is still empty, since a put may have
         * refilled it between the passes.
         */
        public void clearInvalidRecord() {
            long timeInMillis = ResourceUsageRecorder.this.currentTimeMillis.getAsLong();
            Set<T> set = new HashSet<>();
            resourceUsage.forEach((key, value) -> {
                synchronized (value) {
                    removeExpired(value, timeInMillis);
                    if (value.size() == 0) {
                        set.add(key);
                    }
                }
            });
            set.forEach(key -> resourceUsage.computeIfPresent(key, (k, v) -> {
                synchronized (v) {
                    // Returning null from computeIfPresent removes the mapping.
                    return v.isEmpty() ? null : v;
                }
            }));
        }

        /**
         * Builds one summary record per key whose windowed CPU and memory sums are both positive,
         * ranks them, and returns the first size of them as a subList view of a freshly built
         * list.
         */
        public List<? extends RecordResourceUsage> getResourceUsage(int size, int sortWeightCpu) {
            List<RecordResourceUsage> list = new ArrayList<>();
            if (size == 0) {
                return list;
            } else if (size < 0) {
                size = RECORD_DEFAULT_SIZE;
            }
            // [0, 100]
            if (sortWeightCpu < 0 || sortWeightCpu > 100) {
                sortWeightCpu = getSortCpuDefaultWeight();
            }

            long timeInMillis = ResourceUsageRecorder.this.currentTimeMillis.getAsLong();
            this.resourceUsage.forEach((key, value) -> {
                long keyCpu = 0;
                long keyMem = 0;
                // Starting at Long.MAX_VALUE lets Math.min pick the earliest update and start
                // times across the key's entries; an empty list leaves them at MAX_VALUE, and the
                // positive-sum check then skips that key.
                long updateTime = Long.MAX_VALUE;
                long startTime = Long.MAX_VALUE;
                synchronized (value) {
                    removeExpired(value, timeInMillis);
                    for (RecordResourceUsage usage: value) {
                        keyMem += usage.memInBytes;
                        keyCpu += usage.cpuInNanos;
                        updateTime = Math.min(usage.updateTime, updateTime);
                        startTime = Math.min(usage.startTime, startTime);
                    }
                }

                // Keys of any other type are ignored. New records are built, so the ranking below
                // never changes the stored history.
                if (keyCpu > 0 && keyMem > 0) {
                    if (key instanceof Index) {
                        Index indexKey = (Index) key;
                        list.add(new IndexResourceRecord(
                                indexKey.getName(), indexAlias(indexKey),
                                keyCpu, keyMem,
                                updateTime, startTime));
                    } else if (key instanceof TaskResourceRecord) {
                        TaskResourceRecord taskKey = (TaskResourceRecord) key;
                        list.add(new TaskResourceRecord(
                                taskKey, keyCpu, keyMem,
                                updateTime, startTime));
                    }
                }
            });

            // total
            long totalCpu = list.stream().mapToLong(p -> p.cpuInNanos).sum();
            long totalMem = list.stream().mapToLong(p -> p.memInBytes).sum();
            // Guards the division below; in that case records are ordered by memory, then CPU,
            // both descending.
            if (totalMem == 0 || totalCpu == 0) {
                list.sort(RecordResourceUsage::compareWithMemory);
            } else {
                final int finalSortWeightCpu = sortWeightCpu;
                // Each record's rank is its share of total CPU times sortWeightCpu, plus its share
                // of total memory times the remainder. With weight 70 and two records of CPU 300
                // and 100 and memory 100 and 300, the first scores 0.75*70 + 0.25*30 = 60 and the
                // second 0.25*70 + 0.75*30 = 40, so the first sorts ahead.
                list.forEach(usage -> usage.compositeResource
                        = (double)usage.cpuInNanos / totalCpu * finalSortWeightCpu
                        + (double)usage.memInBytes / totalMem * (100 - finalSortWeightCpu));
                list.sort(RecordResourceUsage::compareWithResource);
            }
            // Returns a view backed by the new list, capped at size.
            return list.subList(0, Math.min(size, list.size()));
        }
    }

    /**
     * Adds top-N retention to the task history: each put also enters the task into the current
     * one-second group's CPU and memory lists, and a key's history is dropped once it has left
     * every list slot it held.
     */
    private class ObjectResourceUsageRecorderWithTopN
            extends ObjectResourceUsageRecorder<TaskResourceRecord> {
        protected final int topTasksSizeInOneGroup;
        /**
         * For each task key, counts the list slots the key still holds across all groups.
         */
        protected final Map<TaskResourceRecord, Integer> taskCounter;
        /**
         * Groups are ordered newest first and guarded by the list's own monitor.
         */
        protected final LinkedList<TopTasksGroup> taskGroups;

        public ObjectResourceUsageRecorderWithTopN(long expireInMillis, long internalInMillis, int topTasksSizeInOneGroup) {
            super(expireInMillis, internalInMillis);
            this.topTasksSizeInOneGroup = topTasksSizeInOneGroup;
            this.taskCounter = ConcurrentCollections.newConcurrentMapWithAggressiveConcurrency();
            this.taskGroups = new LinkedList<>();
        }

        @Override
        public void put(TaskResourceRecord object, RecordResourceUsage info, boolean merge) {
            // Adds two slots, matching the two list insertions made in keepTasksInTopN; each trim
            // or expiry removal gives one back.
            this.taskCounter.compute(object, (k, v) -> (v == null) ? 2 : v + 2);
            super.put(object, info, merge);
            keepTasksInTopN(object);
        }

        private void keepTasksInTopN(TaskResourceRecord taskKey) {

            // 将新记录放入分组
            TopTasksGroup tasksGroup;
            synchronized (this.taskGroups) {
                // A new group starts when the record's time is at least internalInMillis past the
                // newest group's start: with a group at 10000, a record at 10999 joins it and one
                // at 11000 opens a new group. A record older than the head group's start also
                // joins the head.
                if (this.taskGroups.isEmpty()
                        || taskKey.updateTime - this.taskGroups.getFirst().updateTime >= internalInMillis) {
                    this.taskGroups.addFirst(new TopTasksGroup(taskKey.updateTime));
                }
                // The group is picked under the list lock but filled under its own lock, so other
                // threads can open newer groups in the meantime.
                tasksGroup = this.taskGroups.getFirst();
            }
            // 记录最新分组采样数据
            synchronized (tasksGroup) {
                // The record goes into both ascending lists, then each list is trimmed from its
                // smallest end to topTasksSizeInOneGroup, so a group keeps its 30 largest records
                // by CPU and by memory; each evicted slot decrements that key's counter.
                tasksGroup.insertSortedValue(taskKey);
                keepSortedListToSize(tasksGroup.topCpuList);
                keepSortedListToSize(tasksGroup.topMemList);
            }

            // 清理过期分组
            long nowInMillis = ResourceUsageRecorder.this.currentTimeMillis.getAsLong();
            TopTasksGroup tasksGroupExpired;
            do {
                synchronized (this.taskGroups) {
                    if (!this.taskGroups.isEmpty()
                            && nowInMillis - this.taskGroups.getLast().updateTime >= (expireInMillis + internalInMillis)) {
                        tasksGroupExpired = this.taskGroups.removeLast();
                    } else {
                        tasksGroupExpired = null;
                    }
                }
                if (tasksGroupExpired != null) {
                    synchronized (tasksGroupExpired) {
                        // Emptying an expired group gives back every slot it held, which can
                        // remove task histories whose counters reach zero.
                        keepSortedListToSize(tasksGroupExpired.topMemList, 0);
                        keepSortedListToSize(tasksGroupExpired.topCpuList, 0);
                    }
                }
            } while (tasksGroupExpired != null);
        }

        private void keepSortedListToSize(LinkedList<TaskResourceRecord> list) {
            keepSortedListToSize(list, this.topTasksSizeInOneGroup);
        }
        /**
         * Removes from the head, where the smallest values sit since the lists are kept ascending,
         * until at most size remain. Each removal gives back one slot; when the count reaches
         * zero, or the key has no count, the key's history is removed and returning null drops its
         * counter entry.
         */
        private void keepSortedListToSize(LinkedList<TaskResourceRecord> list, int size) {
            while (list.size() > size) {
                TaskResourceRecord removedKey = list.removeFirst();
                this.taskCounter.compute(removedKey, (key, value) -> {
                    // Short-circuit evaluation skips the decrement when no count exists.
                    if (value == null || --value <= 0) {
                        this.resourceUsage.remove(key);
                        return null;
                    }
                    return value;
                });
            }
        }
    }

    /**
     * CPU and memory figures, cumulative or incremental, with update and start times. They serve
     * as history entries, as the base of returned records and as the basis of ranking; cpuInNanos,
     * memInBytes and compositeResource are mutable so buckets can be merged and ranks set in
     * place.
     */
    public static class RecordResourceUsage implements Writeable, ToXContentFragment {
        private static final String MEM_SIZE = "mem_size_in_bytes";
        private static final String MEM_SIZE_HUMAN = "mem_size";
        private static final String CPU_TIME = "cpu_time_in_nanos";
        private static final String CPU_TIME_HUMAN = "cpu_time";
        private static final String UPDATE_TIME = "refresh_time_in_ms";
        private static final String UPDATE_TIME_HUMAN = "refresh_time";
        private static final String START_TIME = "start_time_in_ms";
        private static final String START_TIME_HUMAN = "start_time";
        private static final String COMPOSITE_RESOURCE = "composite_resource";

        public long cpuInNanos;
        public long memInBytes;
        public final long updateTime; // 刷新时间，任务运行期间会不断刷新
        public final long startTime; // 开始时间
        /**
         * Rank used by compareWithResource; getResourceUsage overwrites it with the weighted share
         * score.
         */
        public double compositeResource;

        public RecordResourceUsage(long cpuInNanos, long memInBytes, long updateTime, long startTime) {
            this.cpuInNanos = cpuInNanos;
            this.memInBytes = memInBytes;
            this.updateTime = updateTime;
            this.startTime = startTime;
            this.compositeResource = memInBytes; // 默认使用内存进行排序
        }

        /**
         * Copies all five fields, including the rank.
         */
        public RecordResourceUsage(RecordResourceUsage copy) {
            this.cpuInNanos = copy.cpuInNanos;
            this.memInBytes = copy.memInBytes;
            this.updateTime = copy.updateTime;
            this.startTime = copy.startTime;
            this.compositeResource = copy.compositeResource;
        }

        /**
         * Reads fields in exactly the order writeTo writes them; subclasses read their own fields
         * after these.
         */
        public RecordResourceUsage(StreamInput in) throws IOException {
            this.cpuInNanos = in.readLong();
            this.memInBytes = in.readLong();
            this.updateTime = in.readLong();
            this.startTime = in.readLong();
            this.compositeResource = in.readDouble();
        }

        public void writeTo(StreamOutput out) throws IOException {
            out.writeLong(this.cpuInNanos);
            out.writeLong(this.memInBytes);
            out.writeLong(this.updateTime);
            out.writeLong(this.startTime);
            out.writeDouble(this.compositeResource);
        }

        public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
            // A new formatter is made per call because SimpleDateFormat keeps mutable state; dates
            // are formatted in the JVM default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            builder.field(UPDATE_TIME, this.updateTime);
            builder.field(UPDATE_TIME_HUMAN, dateFormat.format(new Date(this.updateTime)));
            builder.field(START_TIME, this.startTime);
            builder.field(START_TIME_HUMAN, dateFormat.format(new Date(this.startTime)));
            builder.field(CPU_TIME, this.cpuInNanos);
            builder.field(CPU_TIME_HUMAN, new TimeValue(this.cpuInNanos, TimeUnit.NANOSECONDS));
            builder.field(MEM_SIZE, this.memInBytes);
            builder.field(MEM_SIZE_HUMAN, new ByteSizeValue(this.memInBytes));
            builder.field(COMPOSITE_RESOURCE, this.compositeResource);
            return builder;
        }

        public String toString() {
            return Strings.toString(this, true, true);
        }

        /**
         * Orders descending because the argument is compared to this: memory 200 sorts before 100,
         * and at equal memory, CPU 9 sorts before 5.
         */
        public int compareWithMemory(RecordResourceUsage obj) {
            int compareResult = Long.compare(obj.memInBytes, this.memInBytes);
            if (compareResult == 0) {
                compareResult = Long.compare(obj.cpuInNanos, this.cpuInNanos);
            }
            return  compareResult;
        }

        /**
         * Descending by composite rank, falling back to memory and then CPU.
         */
        public int compareWithResource(RecordResourceUsage obj) {
            int compareResult = Double.compare(obj.compositeResource, this.compositeResource);
            if (compareResult == 0) {
                compareResult = compareWithMemory(obj);
            }
            return  compareResult;
        }
    }

    /**
     * Per-index summary that carries the index name and its aliases as read at query time.
     */
    public static class IndexResourceRecord extends RecordResourceUsage {
        // index key
        private final String index;
        private final String[] alias;

        public IndexResourceRecord(String index, String[] alias,
                                   long cpuInNanos, long memInBytes, long updateTime, long startTime) {
            super(cpuInNanos, memInBytes, updateTime, startTime);
            this.index = index;
            this.alias = alias;
        }

        /**
         * Base fields come first on the wire, then the name and the alias array, mirroring
         * writeTo.
         */
        public IndexResourceRecord(StreamInput in) throws IOException {
            super(in);
            this.index = in.readString();
            this.alias = in.readStringArray();
        }

        public void writeTo(StreamOutput out) throws IOException {
            super.writeTo(out);
            out.writeString(this.index);
            out.writeStringArray(this.alias);
        }

        /**
         * The index name and aliases are written before the shared usage fields.
         */
        public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
            builder.field("index", this.index);
            builder.startArray("alias");
            for (String name: this.alias) {
                builder.value(name);
            }
            builder.endArray();
            super.toXContent(builder, params);
            return builder;
        }
    }

    /**
     * Used both as the task-history map key and as a result record. Its identity is task id,
     * parent, type, action and description; equals and hashCode ignore usage figures, times and
     * the request description, so records for successive increments of a task find the same map
     * entry.
     */
    public static class TaskResourceRecord extends RecordResourceUsage {
        // task key
        private final long taskId;
        private final TaskId parentTaskId;
        private final String type;
        private final String action;
        private final String description;

        private final String requestDesc;

        /**
         * Takes identity from the task and figures from info, including info's update and start
         * times.
         */
        public TaskResourceRecord(Task task, RecordResourceUsage info) {
            this(task.getId(), task.getParentTaskId(), task.getType(), task.getAction(), task.getDescription(), task.getRequestDescription(),
                    info.cpuInNanos, info.memInBytes, info.updateTime, info.startTime);
        }

        /**
         * Same identity as record with new figures; used to build window summaries.
         */
        public TaskResourceRecord(TaskResourceRecord record, long cpuInNanos, long memInBytes, long updateTime, long startTime) {
            this(record.taskId, record.parentTaskId, record.type, record.action, record.description, record.requestDesc,
                    cpuInNanos, memInBytes, updateTime, startTime);
        }

        public TaskResourceRecord(long taskId, TaskId parentTaskId, String type, String action,
                                  String description, String requestDesc, long cpuInNanos, long memInBytes, long updateTime, long startTime) {
            super(cpuInNanos, memInBytes, updateTime, startTime);
            this.taskId = taskId;
            // A null parent becomes EMPTY_TASK_ID, so writeTo, equals and hashCode can call
            // methods on it without null checks.
            this.parentTaskId = parentTaskId != null ? parentTaskId : TaskId.EMPTY_TASK_ID;
            this.type = type;
            this.action = action;
            this.description = description;
            this.requestDesc = requestDesc;
        }

        public TaskResourceRecord(StreamInput in) throws IOException {
            super(in);
            this.taskId = in.readLong();
            this.parentTaskId = TaskId.readFromStream(in);
            this.type = in.readString();
            this.action = in.readString();
            this.description = in.readString();
            this.requestDesc = in.readString();
        }

        public void writeTo(StreamOutput out) throws IOException {
            super.writeTo(out);
            out.writeLong(this.taskId);
            this.parentTaskId.writeTo(out);
            out.writeString(this.type);
            out.writeString(this.action);
            out.writeString(this.description);
            out.writeString(this.requestDesc);
        }

        public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
            builder.field("taskId", this.taskId);
            // Compares by reference to EMPTY_TASK_ID, so the parentTask object is written only
            // when a real parent was given.
            if (this.parentTaskId != TaskId.EMPTY_TASK_ID) {
                builder.startObject("parentTask");
                builder.field("id", this.parentTaskId.getId());
                builder.field("node", this.parentTaskId.getNodeId());
                builder.endObject();
            }
            builder.field("type", this.type);
            builder.field("action", this.action);
            builder.field("description", this.description);
            builder.field("request_desc", this.requestDesc);
            super.toXContent(builder, params);
            return builder;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Using getClass rather than instanceof makes a record equal only to exact
            // TaskResourceRecord instances.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TaskResourceRecord taskRecord = (TaskResourceRecord) o;
            return (this.taskId == taskRecord.taskId)
                    && this.parentTaskId.equals(taskRecord.parentTaskId)
                    && this.type.equals(taskRecord.type)
                    && this.action.equals(taskRecord.action)
                    && this.description.equals(taskRecord.description);
        }

        @Override
        public int hashCode() {
            int result = this.parentTaskId.hashCode();
            result = 31 * result + Objects.hash(this.taskId, this.type, this.action, this.description);
            return result;
        }
    }

    /**
     * One interval's sample of task records, kept in two lists ordered ascending by CPU and by
     * memory, which the owner trims from the smallest end.
     */
    private static class TopTasksGroup {
        // 分组更新时间
        final long updateTime;
        // 组内资源记录列表
        public final LinkedList<TaskResourceRecord> topCpuList;
        public final LinkedList<TaskResourceRecord> topMemList;

        public TopTasksGroup(long updateTime) {
            this.updateTime = updateTime;
            this.topCpuList = new LinkedList<TaskResourceRecord>();
            this.topMemList = new LinkedList<TaskResourceRecord>();
        }

        // 从小到大依次插入
        public void insertSortedValue(TaskResourceRecord value) {
            insertSortedValue(this.topCpuList, value, true);
            insertSortedValue(this.topMemList, value, false);
        }

        /**
         * Walks to the first element strictly larger than value and inserts just before it, or
         * appends if there is none, so equal values go after existing ones. E.g. with a CPU list
         * of 10, 30 and a value of 20: 10 is passed, 30 is larger, the iterator steps back, and
         * the list becomes 10, 20, 30.
         */
        private void insertSortedValue(LinkedList<TaskResourceRecord> list, TaskResourceRecord value, boolean compareCpu) {
            ListIterator<TaskResourceRecord> iterator = list.listIterator();
            while (iterator.hasNext()) {
                TaskResourceRecord t = iterator.next();
                if ((compareCpu && value.cpuInNanos < t.cpuInNanos)
                        || (!compareCpu && value.memInBytes < t.memInBytes)) {
                    // Right after next() a previous element always exists, so this branch is taken
                    // at the first larger element.
                    if (iterator.hasPrevious()) {
                        iterator.previous();
                        iterator.add(value);
                        return;
                    }
                }
            }
            iterator.add(value);
        }
    }
}
