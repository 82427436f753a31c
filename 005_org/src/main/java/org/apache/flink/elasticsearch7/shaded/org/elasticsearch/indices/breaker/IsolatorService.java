/*
 * Watches this node's search work on a fixed-delay schedule and cancels searches that hold too
 * much memory or run too long. On each tick while enabled, shard tasks that have run past the
 * management time and use at least the per-task byte limit are offered to a shared pool. An
 * offered task is cancelled instead of pooled when the pool's bytes, the pool's count or the heap
 * is already over its limit. Pool members that drop below the per-task limit or are cancelled
 * leave the pool, and while heap or pool bytes stay over their limits, one member per tick is
 * picked by a strategy comparator and cancelled along with its parent search. An optional global
 * time limit separately cancels any search task older than that limit. Limits are dynamic settings
 * held in volatile fields, the pool and the cancel log are guarded by this object's monitor, and
 * each cancellation is counted and recorded in a serializable log.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.indices.breaker;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.ActionListener;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.cluster.node.tasks.cancel.CancelTasksRequest;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.cluster.node.tasks.cancel.CancelTasksResponse;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.search.SearchShardTask;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.search.SearchTask;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.client.node.NodeClient;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.collect.EvictingQueue;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.component.AbstractLifecycleComponent;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamOutput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.Writeable;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.metrics.CounterMetric;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.ClusterSettings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Setting;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Settings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.unit.ByteSizeUnit;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.unit.ByteSizeValue;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.unit.MemorySizeValue;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.unit.TimeValue;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContent;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContentObject;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentBuilder;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.monitor.jvm.JvmInfo;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.tasks.CancellableTask;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.tasks.Task;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.tasks.TaskId;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.tasks.TaskManager;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.threadpool.Scheduler;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.threadpool.ThreadPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 隔离池:长时间运行的搜索分片任务进入隔离池,超出内存或数量限制时取消任务
 */
public class IsolatorService extends AbstractLifecycleComponent {

    private static final Logger logger = LogManager.getLogger(IsolatorService.class);

    /**
     * Source of the node's cancellable tasks, scanned on every tick for both long-running shard
     * tasks and over-age search tasks.
     */
    private final TaskManager taskManager;

    private final ThreadPool threadPool;

    /**
     * Supplies the local node id for messages and task ids, and sends the cancel-tasks requests
     * for parent searches.
     */
    private final NodeClient client;

    /**
     * Handle of the scheduled check, kept so doStop can cancel it; it stays null until doStart
     * runs.
     */
    private Scheduler.Cancellable isolatorServiceTask;

    /**
     * Gates the pool work in each tick. The fields marked volatile are written by settings-update
     * callbacks and read by the scheduled thread, so new values become visible without locking.
     */
    private volatile boolean enabled;

    /**
     * Delay in milliseconds between ticks, read once at construction because its setting is not
     * dynamic.
     */
    private final long isolatorCheckTime;

    /**
     * Per-shard-task byte threshold: a task at or above it may join the pool, and a pooled task
     * that falls below it is released.
     */
    private volatile long taskMemLimit;

    /**
     * Cap on the summed used bytes of all pooled tasks, already resolved from a heap ratio to
     * bytes.
     */
    private volatile long poolMemLimit;

    /**
     * Compared against the JVM's currently used heap to decide whether to cancel a pooled task or
     * reject a new one.
     */
    private volatile long heapMemLimit;

    /**
     * Pool size cap: once the pool holds this many tasks, any further candidate is cancelled
     * rather than added.
     */
    private volatile int poolCountLimit;

    private volatile int logCount;

    /**
     * Milliseconds a shard task must have run before it can be considered for the pool.
     */
    private volatile long taskManagementTime;

    private volatile boolean timeLimitEnabled;

    /**
     * Age in milliseconds after which a search task is cancelled when timeLimitEnabled is set.
     */
    private volatile long isolatorTimeLimit;

    /**
     * Strategy name passed, together with memoryFairRatioBytes, to ComparatorUtil to build
     * cancelComparator.
     */
    private String cancelStrategy;

    private volatile long memoryFairRatioBytes;

    /**
     * Ordering under which Collections.max picks the pooled task to cancel. It is rebuilt whenever
     * the strategy or the ratio changes.
     */
    private volatile Comparator<SearchShardTask> cancelComparator;

    /**
     * totalCancel and isolatorCancel are both incremented for memory-driven cancellations, while
     * outOfTimeCancel counts time-limit cancellations. All three are replaced with fresh counters
     * when the isolator is disabled.
     */
    private CounterMetric totalCancel;
    private CounterMetric isolatorCancel;
    private CounterMetric outOfTimeCancel;

    /**
     * Recent cancellations, created with logCount as its size. Writes and reads happen under this
     * object's monitor.
     */
    private Queue<CancelLog> cancelLogs;

    /**
     * Accepted values of CANCEL_STRATEGY, kept lower case so that validStrategy can compare
     * lower-cased input against them.
     */
    public static final String FAIR_SETTING = "fair";
    public static final String MEM_FIRST_SETTING = "mem-first";
    public static final String TIME_FIRST_SETTING = "time-first";

    /**
     * cancelType values written to CancelLog: memory for pool and admission cancellations,
     * outOfTime for the global time limit.
     */
    public static final String MEM_CANCEL_TYPE = "memory";
    public static final String TIME_CANCEL_TYPE = "outOfTime";

    /**
     * Membership list consulted by validStrategy and printed in its error message.
     */
    public static List<String> strategyContains = new ArrayList<String>() {{
        add(FAIR_SETTING);
        add(MEM_FIRST_SETTING);
        add(TIME_FIRST_SETTING);
    }};

    /**
     * Master switch for the pool, on by default. Turning it off at runtime empties the pool and
     * the log.
     */
    public static final Setting<Boolean> ISOLATOR_ENABLED =
            Setting.boolSetting("search.isolator.enabled",
                    true, Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * 限制单个任务所能使用的最大内存
     */
    public static final Setting<ByteSizeValue> ISOLATOR_TASK_MEM_LIMIT =
            new Setting<>("search.isolator.memory.task.limit",
                    (s) -> "50mb", (s) -> MemorySizeValue.parseByteSizeLimit(s,
                    "search.isolator.memory.task.limit",
                    new ByteSizeValue(0, ByteSizeUnit.BYTES),
                    new ByteSizeValue(JvmInfo.jvmInfo().getMem().getHeapMax().getBytes(),ByteSizeUnit.BYTES)),
                    Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * 限制隔离池最大内存
     */
    public static final Setting<ByteSizeValue> ISOLATOR_POOL_MEM_LIMIT =
            new Setting<>("search.isolator.memory.pool.limit",
                    (s) -> "50%", s -> MemorySizeValue.parseHeapRatio(s, 0.0f, 100.0f),
                    Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * 限制最大 heap 使用内存
     */
    public static final Setting<ByteSizeValue> ISOLATOR_HEAP_MEM_LIMIT =
            new Setting<>("search.isolator.memory.heap.limit",
                    (s) -> "90%", s -> MemorySizeValue.parseHeapRatio(s, 0.0f, 100.0f),
                    Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * 限制隔离池任务数量
     */
    public static final Setting<Integer> ISOLATOR_COUNT_LIMIT =
            Setting.intSetting("search.isolator.count.limit",
                    1000, 10, 50000, Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * 记录被取消的任务信息
     */
    public static final Setting<Integer> ISOLATOR_LOG_COUNT =
            Setting.intSetting("search.isolator.log.count",
                    100, 0, 5000, Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * 请求多久后进入隔离池
     */
    public static final Setting<TimeValue> ISOLATOR_TASK_MANAGEMENT_TIME =
            Setting.positiveTimeSetting(
                    "search.isolator.time.management", TimeValue.timeValueSeconds(10), Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * Off by default. When on, every tick cancels over-age search tasks, whether or not the pool
     * is enabled.
     */
    public static final Setting<Boolean> ISOLATOR_TIME_LIMIT_ENABLED =
            Setting.boolSetting("search.isolator.time.enabled", false, Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * Default 120 seconds, measured as wall-clock milliseconds since each task's start time.
     */
    public static final Setting<TimeValue> ISOLATOR_TIME_LIMIT =
            Setting.positiveTimeSetting(
                    "search.isolator.time.limit", TimeValue.timeValueSeconds(120), Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * The validator runs on every value, so an update naming a strategy outside strategyContains
     * is rejected, with case ignored.
     */
    public static final Setting<String> CANCEL_STRATEGY =
            Setting.simpleString("search.isolator.strategy", FAIR_SETTING, s -> validStrategy(s),
                    Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * Heap-ratio input converted to bytes, for example 1% of an 8 GB heap is about 82 MB, and
     * handed to the comparator.
     */
    public static final Setting<ByteSizeValue> MEMORY_FAIR_RATIO_LIMIT =
            new Setting<>("search.isolator.strategy.ratio", (s) -> "1%",
                    s -> MemorySizeValue.parseHeapRatio(s, 0.0f, 100.0f),
                    Setting.Property.Dynamic, Setting.Property.NodeScope);

    /**
     * Default one second. It has no Dynamic property, so it is only read in the constructor.
     */
    public static final Setting<TimeValue> ISOLATOR_CHECK_GAP =
            Setting.positiveTimeSetting(
                    "search.isolator.check.time", TimeValue.timeValueSeconds(1), Setting.Property.NodeScope);

    /**
     * Case-insensitive membership check. For example, "MEM-FIRST" passes, while "size" throws
     * IllegalArgumentException listing the valid names.
     */
    public static void validStrategy(String s) {
        if (!strategyContains.contains(s.toLowerCase())) throw new IllegalArgumentException(
                String.format("illegal value can't update [search.isolator.strategy], valid strategy are: %s", strategyContains.toString()));
    }

    /**
     * Copies each setting once into its field, then registers an update consumer for every dynamic
     * setting so later changes flow into the same fields.
     */
    public IsolatorService(Settings settings, ClusterSettings clusterSettings, TaskManager taskManager,
                           ThreadPool threadPool, NodeClient nodeClient) {
        this.taskManager = taskManager;
        this.threadPool = threadPool;
        this.client = nodeClient;
        this.isolatorCheckTime = ISOLATOR_CHECK_GAP.get(settings).getMillis();
        this.enabled = ISOLATOR_ENABLED.get(settings);
        this.poolMemLimit = ISOLATOR_POOL_MEM_LIMIT.get(settings).getBytes();
        this.poolCountLimit = ISOLATOR_COUNT_LIMIT.get(settings);
        this.logCount = ISOLATOR_LOG_COUNT.get(settings);
        this.heapMemLimit = ISOLATOR_HEAP_MEM_LIMIT.get(settings).getBytes();
        this.taskMemLimit = ISOLATOR_TASK_MEM_LIMIT.get(settings).getBytes();
        this.taskManagementTime = ISOLATOR_TASK_MANAGEMENT_TIME.get(settings).getMillis();
        this.timeLimitEnabled = ISOLATOR_TIME_LIMIT_ENABLED.get(settings);
        this.isolatorTimeLimit = ISOLATOR_TIME_LIMIT.get(settings).getMillis();
        this.cancelStrategy = CANCEL_STRATEGY.get(settings);
        this.memoryFairRatioBytes = MEMORY_FAIR_RATIO_LIMIT.get(settings).getBytes();
        // Must follow the two assignments above, because the comparator is built from
        // cancelStrategy and memoryFairRatioBytes.
        setComparator();
        this.totalCancel = new CounterMetric();
        this.isolatorCancel = new CounterMetric();
        this.outOfTimeCancel = new CounterMetric();
        // Sized from logCount, so it has to come after that field is read.
        this.cancelLogs = new EvictingQueue<>(logCount);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_ENABLED, this::setIsolatorEnabled);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_POOL_MEM_LIMIT, this::setIsolatorPoolMemLimit);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_COUNT_LIMIT, this::setIsolatorCountLimit);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_LOG_COUNT, this::setLogCount);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_HEAP_MEM_LIMIT, this::setIsolatorHeapMemLimit);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_TASK_MEM_LIMIT, this::setIsolatorTaskMemLimit);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_TASK_MANAGEMENT_TIME, this::setIsolatorTaskManagementTime);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_TIME_LIMIT_ENABLED, this::setTimeLimitEnabled);
        clusterSettings.addSettingsUpdateConsumer(ISOLATOR_TIME_LIMIT, this::setIsolatorTimeLimit);
        clusterSettings.addSettingsUpdateConsumer(CANCEL_STRATEGY, this::setCancelStrategy);
        clusterSettings.addSettingsUpdateConsumer(MEMORY_FAIR_RATIO_LIMIT,
                this::setMemoryFairRatioBytes);
    }


    /**
     * Schedules the periodic check on the management pool.
     */
    @Override
    protected void doStart() {
        // With a fixed delay, the next run starts one check gap after the previous run finishes,
        // so slow runs do not overlap.
        isolatorServiceTask = threadPool.scheduleWithFixedDelay(() -> {
            if (enabled) {
                try {
                    // Cleaning first drops shrunken and cancelled tasks, so both the admission
                    // checks and the victim choice see the current pool usage.
                    cleanValidSearchTask();
                    addLongRunSearchTask();
                    cancelTaskIfTrigger();
                } catch (Exception e) {
                    logger.warn(String.format("unexpected error during manager isolator pool: %s", e));
                    // Pool errors are logged and rethrown, unlike the time-limit branch below,
                    // which only logs.
                    throw e;
                }
            }
            // Checked independently of enabled, so the time limit applies even with the pool
            // switched off.
            if (timeLimitEnabled) {
                try {
                    cancelLongRunSearchTask();
                } catch (Exception e) {
                    logger.warn(String.format("unexpected error during global cancelling search task: %s", e));
                }
            }
        }, new TimeValue(isolatorCheckTime, TimeUnit.MILLISECONDS), ThreadPool.Names.MANAGEMENT);
    }

    /**
     * Cancels the schedule first so that no tick runs while the state is being cleared.
     */
    @Override
    protected void doStop() {
        if (isolatorServiceTask != null) {
            isolatorServiceTask.cancel();
        }
        // Disabling also resets the counters.
        setIsolatorEnabled(false);
        setTimeLimitEnabled(false);
        isolatorTasks.clear();
        cancelLogs.clear();
    }

    @Override
    protected void doClose() {

    }

    /**
     * Removes pool members that no longer qualify. With a 50mb limit, a pooled task now using 30mb
     * is released and stops counting toward pool bytes.
     */
    private void cleanValidSearchTask() {
        synchronized (this) {
            // The iterator's remove deletes entries during the loop without a
            // ConcurrentModificationException, and the lock keeps addToPool and cancellation from
            // changing the list meanwhile.
            Iterator<SearchShardTask> iterator = isolatorTasks.iterator();
            while (iterator.hasNext()) {
                SearchShardTask searchShardTask = iterator.next();
                if (searchShardTask.getUsedBytes() < taskMemLimit || searchShardTask.isCancelled()) {
                    // 内存低于单任务限制或已取消的任务移出隔离池
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Offers qualifying shard tasks to the pool. With the 10 s and 50mb defaults, a shard task
     * started 12 s ago using 60mb is offered, while one using 40mb or started 8 s ago is not.
     */
    private void addLongRunSearchTask() {
        long currentTime = System.currentTimeMillis();
        Collection<CancellableTask> cancellableTasks = this.taskManager.getCancellableTasks().values();
        for (CancellableTask cancellableTask : cancellableTasks) {
            if (cancellableTask instanceof SearchShardTask) {
                if (currentTime - cancellableTask.getStartTime() > taskManagementTime
                        && ((SearchShardTask) cancellableTask).getUsedBytes() >= taskMemLimit) {
                    // addToPool takes the lock itself, skips duplicates and already-cancelled
                    // tasks, and may cancel the task instead of adding it.
                    addToPool((SearchShardTask) cancellableTask);
                }
            }
        }
    }

    /**
     * Cancels at most one pooled task per tick. beyondPoolMemLimit(0L) compares the current pool
     * sum alone, so with a 9 GB heap limit and 9.2 GB used, one non-empty pool loses its
     * top-ranked task.
     */
    private synchronized void cancelTaskIfTrigger() {
        if ((beyondHeapMemLimit() || beyondPoolMemLimit(0L)) && isolatorTasks.size() > 0) {
            SearchShardTask cancelTask = Collections.max(isolatorTasks, cancelComparator);
            String reason = "[cancel cause by limit resource] " + getNodeResourceUsedInfo();
            // If the top-ranked task is already cancelled, nothing is cancelled this tick; the
            // next clean step removes it from the pool.
            if (!cancelTask.isCancelled()) {
                cancelShardsTask(cancelTask, reason);
                isolatorCancel.inc();
                totalCancel.inc();
            }
        }
    }

    /**
     * Considers only SearchTask instances, skipping shard tasks and tasks already cancelled.
     */
    private void cancelLongRunSearchTask() {
        long currentTime = System.currentTimeMillis();
        Collection<CancellableTask> cancellableTasks = this.taskManager.getCancellableTasks().values();
        for (CancellableTask cancellableTask : cancellableTasks) {
            if (cancellableTask.isCancelled()) continue;
            if (cancellableTask instanceof SearchTask) {
                if (currentTime - cancellableTask.getStartTime() > isolatorTimeLimit) {
                    // cancel task if elapsed time is beyond limited
                    String cancelTaskId = client.getLocalNodeId() + ":" + cancellableTask.getId();
                    String cancelReason = String.format("[cancel cause by global time limit] task_id: %s, limit: %sms",
                            cancelTaskId, isolatorTimeLimit);
                    // Counted and logged before the asynchronous request is sent, so this counts
                    // requests rather than confirmed cancellations.
                    outOfTimeCancel.inc();
                    synchronized (this) {
                        // applyBytes is 0 because no memory figure is read for these tasks. The
                        // lock guards the log against getCancelLogs and setLogCount.
                        cancelLogs.add(new CancelLog(cancellableTask.getDescription(), TIME_CANCEL_TYPE,
                                cancelReason, 0L, cancellableTask.getStartTimeNanos()));
                    }
                    cancelSearchTask(cancelReason, new TaskId(cancelTaskId));
                }
            }
        }
    }

    /**
     * One cancellation record that can be sent over the transport layer and rendered as a JSON
     * object.
     */
    public static class CancelLog implements Writeable, ToXContentObject {

        private String cancelDescription;
        private String cancelType;
        private String cancelReason;
        private Long applyBytes;
        private Long runningTimeNanos;

        /**
         * runningTimeNanos is fixed at creation, which is the moment of cancellation. For example,
         * a task started 3,000,000,000 ns earlier records 3000000000.
         */
        public CancelLog(String cancelDescription, String cancelType, String cancelReason, Long applyBytes, Long startTimeNanos) {
            this.cancelDescription = cancelDescription;
            this.cancelType = cancelType;
            this.cancelReason = cancelReason;
            this.applyBytes = applyBytes;
            this.runningTimeNanos = System.nanoTime() - startTimeNanos;
        }

        /**
         * Reads fields in exactly the order writeTo writes them, so any change to one must be
         * mirrored in the other. The stored running time is kept rather than recomputed.
         */
        public CancelLog(StreamInput in) throws IOException {
            cancelDescription = in.readString();
            cancelType = in.readString();
            cancelReason = in.readString();
            applyBytes = in.readLong();
            runningTimeNanos = in.readLong();
        }

        @Override
        public XContentBuilder toXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
            builder.startObject();
            builder.field("cancelDescription", cancelDescription);
            builder.field("cancelType", cancelType);
            builder.field("cancelReason", cancelReason);
            builder.field("applyBytes", applyBytes);
            builder.field("runningTimeNanos", runningTimeNanos);
            builder.endObject();
            return builder;
        }


        /**
         * writeLong unboxes applyBytes and runningTimeNanos, and both constructors set these
         * fields.
         */
        @Override
        public void writeTo(StreamOutput out) throws IOException {
            out.writeString(cancelDescription);
            out.writeString(cancelType);
            out.writeString(cancelReason);
            out.writeLong(applyBytes);
            out.writeLong(runningTimeNanos);
        }
    }

    /**
     * Current pool members, guarded by this object's monitor. addToPool's contains check keeps it
     * free of duplicates, using equals.
     */
    private final List<SearchShardTask> isolatorTasks = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Skips tasks that are cancelled or already pooled. The byte check includes the candidate's
     * own usage: with a 4 GB pool limit and 3.98 GB used, a 60mb candidate makes 4.04 GB and is
     * cancelled instead of being added.
     */
    public synchronized void addToPool(SearchShardTask searchShardTask) {
        if (searchShardTask.isCancelled() || isolatorTasks.contains(searchShardTask)) return;
        if (beyondPoolMemLimit(searchShardTask.getUsedBytes())
                || beyondPoolCountLimit()
                || beyondHeapMemLimit()) {
            String reason = "[cancel before add to pool] " + getNodeResourceUsedInfo();
            cancelShardsTask(searchShardTask, reason);
            isolatorCancel.inc();
            totalCancel.inc();
        } else {
            isolatorTasks.add(searchShardTask);
        }
    }

    /**
     * Callers hold the lock, which guards the log write. The shard task is cancelled locally,
     * recorded with its current used bytes, and then its parent search is asked to cancel as well.
     */
    private void cancelShardsTask(SearchShardTask searchShardTask, String reason) {
        searchShardTask.cancel(reason);
        cancelLogs.add(new CancelLog(searchShardTask.getDescription(), MEM_CANCEL_TYPE,
                reason, searchShardTask.getUsedBytes(), searchShardTask.getStartTimeNanos()));
        TaskId parentId = searchShardTask.getParentTaskId();
        cancelSearchTask(reason, parentId);
    }

    /**
     * Sends the cancel request asynchronously and does nothing when parentId is null. The listener
     * only logs the outcome, so a failure is neither retried nor reflected in the counters.
     */
    private void cancelSearchTask(String reason, TaskId parentId) {
        if (parentId == null) return;
        client.admin().cluster().cancelTasks(new CancelTasksRequest()
                .setTaskId(parentId)
                .setReason(reason), new ActionListener<CancelTasksResponse>() {
            @Override
            public void onResponse(CancelTasksResponse response) {
                logger.warn(String.format("cancel parent task:%s successful. Cancel Reason:%s", parentId, reason));
            }

            @Override
            public void onFailure(Exception e) {
                logger.warn(String.format("cancel parent task:%s failed. Cancel Reason:%s, %s", parentId, reason, e.getMessage()));
            }
        });
    }

    /**
     * Builds the reason text. It is called while the lock is held, so pool size and bytes are read
     * consistently.
     */
    private String getNodeResourceUsedInfo() {
        return String.format("cause by nodeId: %s, pool memory limit: %s, used: %s, pool count limit: %s, used: %s, heap memory limit: %s, used: %s",
                this.client.getLocalNodeId(),
                new ByteSizeValue(poolMemLimit),
                new ByteSizeValue(getPoolMemUsed()),
                poolCountLimit,
                isolatorTasks.size(),
                new ByteSizeValue(heapMemLimit),
                new ByteSizeValue(getHeapMemUsed()));
    }

    /**
     * Sums used bytes over pool members, for example 60, 70 and 80 MB give 210 MB. The size check
     * is needed because reduce on an empty stream yields an empty Optional, and get() would throw
     * NoSuchElementException.
     */
    private long getPoolMemUsed() {
        if (isolatorTasks.size() > 0) {
            return isolatorTasks
                    .stream()
                    .map(SearchShardTask::getUsedBytes)
                    .reduce((acc, bytes) -> acc + bytes).get();
        }
        return 0;
    }

    /**
     * The JVM's current used heap, which can include objects not yet collected.
     */
    private long getHeapMemUsed() {
        return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
    }

    public long getTaskMemLimit() {
        return taskMemLimit;
    }

    /**
     * bytes is the extra amount to test, and 0 tests the pool as it stands. The comparison is
     * strict, so reaching exactly the limit is still allowed.
     */
    private boolean beyondPoolMemLimit(long bytes) {
        return getPoolMemUsed() + bytes > poolMemLimit;
    }

    /**
     * Uses >=, so a full pool rejects: with a limit of 1000 and 1000 members this returns true.
     */
    private boolean beyondPoolCountLimit() {
        return isolatorTasks.size() >= poolCountLimit;
    }

    private boolean beyondHeapMemLimit() {

        return getHeapMemUsed() > heapMemLimit;
    }

    /**
     * Synchronized because it clears the shared list and log. Replacing the counters makes the
     * getters report zero after disabling, and re-enabling does not restore the old counts.
     */
    private synchronized void setIsolatorEnabled(boolean enabled) {
        this.enabled = enabled;

        if (!enabled) {
            isolatorTasks.clear();
            cancelLogs.clear();
            this.totalCancel = new CounterMetric();
            this.isolatorCancel = new CounterMetric();
            this.outOfTimeCancel = new CounterMetric();
        }
    }

    /**
     * This and the following setting callbacks store the converted value, which the next tick
     * reads.
     */
    private void setIsolatorPoolMemLimit(ByteSizeValue bytesLimit) {
        poolMemLimit = bytesLimit.getBytes();
    }

    private void setIsolatorCountLimit(int countLimit) {
        poolCountLimit = countLimit;
    }

    /**
     * Replacing the queue discards the existing entries; the lock keeps this from interleaving
     * with log writes and getCancelLogs.
     */
    private synchronized void setLogCount(int logCount) {
        this.logCount = logCount;
        cancelLogs = new EvictingQueue<>(logCount);
    }


    private void setIsolatorHeapMemLimit(ByteSizeValue bytesLimit) {
        heapMemLimit = bytesLimit.getBytes();
    }

    private void setIsolatorTaskMemLimit(ByteSizeValue byteSizeValue) {
        taskMemLimit = byteSizeValue.getBytes();
    }

    private void setIsolatorTaskManagementTime(TimeValue timeValue) {
        taskManagementTime = timeValue.getMillis();
    }

    private void setTimeLimitEnabled(boolean enabled) {
        timeLimitEnabled = enabled;
    }

    private void setIsolatorTimeLimit(TimeValue timeValue) {
        isolatorTimeLimit = timeValue.getMillis();
    }

    /**
     * Updates are stored lower-cased before the comparator is rebuilt.
     */
    private void setCancelStrategy(String strategy) {
        this.cancelStrategy = strategy.toLowerCase();
        setComparator();
    }

    private void setMemoryFairRatioBytes(ByteSizeValue memoryFairRatioLimit) {
        this.memoryFairRatioBytes = memoryFairRatioLimit.getBytes();
        setComparator();
    }

    /**
     * Reads both cancelStrategy and memoryFairRatioBytes, so it must run after either one changes.
     */
    private void setComparator() {
        this.cancelComparator = ComparatorUtil.getComparator(cancelStrategy, memoryFairRatioBytes);
    }

    /**
     * Membership test against the pool list, using equals.
     */
    public boolean contains(Task task) {
        return isolatorTasks.contains(task);
    }

    /**
     * These getters read whichever counter objects are current, and those are swapped out when the
     * isolator is disabled.
     */
    public long getTotalCancel() {
        return totalCancel.count();
    }

    public long getIsolatorCancel() {
        return isolatorCancel.count();
    }

    public long getOutOfTimeCancel() {
        return outOfTimeCancel.count();
    }

    /**
     * Copies the log into a new array under the lock, so callers get a snapshot that later writes
     * do not change.
     */
    public synchronized CancelLog[] getCancelLogs() {
        return cancelLogs.toArray(new CancelLog[0]);
    }
}
