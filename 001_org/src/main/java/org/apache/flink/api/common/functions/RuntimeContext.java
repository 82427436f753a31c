package org.apache.flink.api.common.functions;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.flink.annotation.Public;
import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.JobID;
import org.apache.flink.api.common.accumulators.Accumulator;
import org.apache.flink.api.common.accumulators.DoubleCounter;
import org.apache.flink.api.common.accumulators.Histogram;
import org.apache.flink.api.common.accumulators.IntCounter;
import org.apache.flink.api.common.accumulators.LongCounter;
import org.apache.flink.api.common.cache.DistributedCache;
import org.apache.flink.api.common.externalresource.ExternalResourceInfo;
import org.apache.flink.api.common.state.AggregatingState;
import org.apache.flink.api.common.state.AggregatingStateDescriptor;
import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.state.MapState;
import org.apache.flink.api.common.state.MapStateDescriptor;
import org.apache.flink.api.common.state.ReducingState;
import org.apache.flink.api.common.state.ReducingStateDescriptor;
import org.apache.flink.api.common.state.SortedMapState;
import org.apache.flink.api.common.state.SortedMapStateDescriptor;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.state.ValueStateDescriptor;
import org.apache.flink.metrics.groups.OperatorMetricGroup;

/**
 * 逻辑:这是一个包含函数所有运行时信息的接口。在并行函数中，使用Rich变体，
 * 比如:class:`RichMapFunction`，而不是简单函数类。
 * <p>除了在任何内部操作符中的 <i>广播变量</i> 和 <i>累加器</i> ，这个上下文也被用来作为元信息的入口。
 * 比如分布式缓存文件，这个应用程序的名字。
 *
 * <p>并行函数实例，子任务索引为n，具有在sub-task上调用的assotiated {@code RuntimeContext}实例
 * 索引号n到m, n < m.
 */
@Public
public interface RuntimeContext {

	/**
	 * Returns the ID of the job that the task belongs to.
	 * 返回任务所属作业的ID。
	 *
	 * <p><b>注意:</b> 返回的ID既不同于旧版本的JobManager中JobGraph的ID，也不同于jobmanager的运行时实现中ExecutionGraph的ID。
	 * 目的是它是由客户端对提交的程序进行哈希计算而得到的ID，因此，在提交作业之前可以知道书。这样就可以检查程序是否相同，
	 * 跳过匹配成功的检查点。特定的恢复逻辑。
	 * 
	 */
	JobID getJobId();

	/**
	 * 返回此并行算子实例的名称。可以通过配置操作符的uid值来定义或修改这个值。
	 *
	 * @see org.apache.flink.api.common.operators.Operator
	 * @return 此并行算子实例的名称
	 */
	String getTaskName();

	/**
	 * 返回该子任务的指标组。
	 *
	 * @return 该子任务的指标组
	 */
	@PublicEvolving
	OperatorMetricGroup getMetricGroup();

	/**
	 * 在当前并行操作符/接收器中获得并行子任务的个数。
	 *
	 * @return 并行operator/sink中并行子任务的个数。
	 */
	int getNumberOfParallelSubtasks();

	/**
	 * 获取并行操作符/sink的子任务的最大数量。即目标并行度要使用的最大键组数。
	 */
	@PublicEvolving
	int getMaxNumberOfParallelSubtasks();

	/**
	 * 并行操作符中的函数正在执行。
	 * 索引从0开始，与{@link #getNumberOfParallelSubtasks() getNumberOfParallelSubtasks() - 1}结束。
	 *
	 * @return 返回并行子任务索引列表。
	 */
	int getIndexOfThisSubtask();

	/**
	 * 获取此子任务已被执行的次数。第一次尝试执行该子任务时，返回值是0。
	 * 从0(包含)开始到用户可定义的重试次数(不包含)结束。
	 *
	 * @return 尝试执行该子任务的次数的号码
	 */
	int getAttemptNumber();

	/**
	 * 返回标识其名称的字符串，它由子任务的名称和该子任务的索引号组成。
	 *
	 * @return 此任务的名称，包括子任务编号。
	 */
	String getTaskNameWithSubtasks();

	/**
	 * 返回作业配置指定的作业执行配置对象。
	 *
	 */
	ExecutionConfig getExecutionConfig();

	/**
	 * 获取此算子的{@link ClassLoader}，用于加载用户使用的所有类。
	 */
	ClassLoader getUserCodeClassLoader();

	/**
	 * 注册一个用户代码类加载器释放hook，它将被调用
	 * 每个任务被取消时都应该释放资源。]
	 *
	 * @param key 此算子的hook标识符
	 * @param releaseHook 任务被取消时调用的hook.
	 */
	@PublicEvolving
	void registerUserCodeClassLoaderReleaseHookIfAbsent(String key, Runnable releaseHook);

	// --------------------------------------------------------------------------------------------
	//  Unstable APIs
	// --------------------------------------------------------------------------------------------

	/**
	 * 添加这个函数所使用的累加值。
	 * 累加值的类型必须与这个方法使用相同的泛型实现的{@link Accumulator}的类型相同。
	 * 只能添加累加器值映射中不存在累加器值名称。这个上下文是broadcast-sensitive的。
	 *
	 * @param name 累加器的名称
	 * @param accumulator 累加器实例
	 * @param <V> 结果值的类型。
	 * @param <A> 中间数据的类型。
	 */
	<V, A extends Serializable> void addAccumulator(String name, Accumulator<V, A> accumulator);

	/**
	 * 获取函数使用的累加器。返回的累加器仅在作业结束后才会有意义。在运行时，只有当包含累加器操作的UDF的执行完成后，
	 * 该累加器才是可见的。数据流程序中数据的无限性可能意味着UDF的执行可能永远无法完成。这个上下文是broadcast-sensitive的。
	 *
	 * @param name 累加器的名称
	 * @param <V> 结果值的类型。
	 * @param <A> 中间数据的类型。
	 * @return The accumulator. 累加器
	 */
	<V, A extends Serializable> Accumulator<V, A> getAccumulator(String name);

	/**
	 * 返回一个map，用于保存为这个算子实例注册的int累加器。这个上下文是broadcast-sensitive的。
	 */
	@PublicEvolving
	IntCounter getIntCounter(String name);

	/**
	 * 返回保存求值实例注册的long累加器map。
	 */
	@PublicEvolving
	LongCounter getLongCounter(String name);

	/**
	 * 返回保存求值实例注册的double累加器map。
	 */
	@PublicEvolving
	DoubleCounter getDoubleCounter(String name);

	/**
	 * 返回用于保存为求值实例注册的histogram累加器map。
	 */
	@PublicEvolving
	Histogram getHistogram(String name);

	// --------------------------------------------------------------------------------------------

	/**
	 * 获取一组所请求的只读配置的外部资源,外部资源只能在作业主机上访问，不能外对它作任何修改。
	 *
	 * @param resourceName of the resource mapping to the resource info.
	 * @return set of the required resource information (for instance addresses and ports or file paths).
	 */
	@PublicEvolving
	Set<ExternalResourceInfo> getExternalResourceInfos(String resourceName);

	/**
	 * Get whether a broadcast variable exists.
	 *
	 * @param name The name of the broadcast variable.
	 * @return Whether the broadcast variable exists.
	 */
	@PublicEvolving
	boolean hasBroadcastVariable(String name);

	/**
	 * 获得一个广播var，它是与此操作符实例一起获得的。这个上下文是broadcast-sensitive的。
	 *
	 * @param name The name under which the broadcast set is registered.
	 * @return The broadcast set, available to all parallel instances of this operator.
	 */
	<RT> List<RT> getBroadcastVariable(String name);

	/**
	 * 使用初始化器获得广播variable，它是与此操作符实例一起获得的，
	 * 初始化器将广播数据集转换为更有效的数据结构，例如map。
	 *
	 * @param name 广播集所注册的名称。
	 * @param initializer 初始化定义转换的初始值设定项
	 * @return  广播set，对所有的并行实例都可用。
	 */
	<T, C> C getBroadcastVariableWithInitializer(String name, BroadcastVariableInitializer<T, C> initializer);

	/**
	 * 返回这个并行子任务的{@link DistributedCache}，它允许函数访问分布式缓存中注册的文件。
	 *
	 */
	DistributedCache getDistributedCache();

	// --------------------------------------------------------------------------------------------
	//  Methods for accessing state
	// --------------------------------------------------------------------------------------------

	/**
	 * 获取一个句柄，用于创建和维护一个分区的局部状态。
	 *
	 * @param stateProperties 状态描述符
	 * @param <T> 存储在状态中的类型
	 * @return 一个句柄到管理状态
	 */
	@PublicEvolving
	<T> ValueState<T> getState(ValueStateDescriptor<T> stateProperties);

	/**
	 * 获取一个句柄，用来创建和元素分区的局部的list
	 *
	 * @param stateProperties 状态描述器
	 * @param <T> 存储在状态中的元素类型
	 * @return 一个句柄到管理状态
	 */
	@PublicEvolving
	<T> ListState<T> getListState(ListStateDescriptor<T> stateProperties);

	/**
	 * 获取一个句柄，用于创建和维护分区本地的 row reducing 状态。
	 *
	 * @param stateProperties 状态属性
	 * @param <T> 将存储在状态中的元素的类型
	 * @return 句柄到管理 row reducing 状态
	 */
	@PublicEvolving
	<T> ReducingState<T> getReducingState(ReducingStateDescriptor<T> stateProperties);

	/**
	 * 获取一个句柄，用于创建和维护分区本地的 row aggregation 状态.
	 * @param stateProperties 状态描述器
	 * @param <IN> 将状态聚合方面存储的元素的类型
	 * @param <ACC> 存储在状态中的累加类型
	 * @param <OUT> 将状态聚合方面存储的元素的类型
	 * @return 句柄到管理 row aggregation 状态.
	 */
	@PublicEvolving
	<IN, ACC, OUT> AggregatingState<IN, OUT> getAggregatingState(AggregatingStateDescriptor<IN, ACC, OUT> stateProperties);

	/**
	 * 获取一个句柄，用于创建和维护分区本地的状态。
	 *
	 * @param stateProperties 状态描述器
	 * @param <UK> MapState中key的类型
	 * @param <UV> MapState中value的类型
	 * @return 句柄到管理状态
	 */
	@PublicEvolving
	<UK, UV> MapState<UK, UV> getMapState(MapStateDescriptor<UK, UV> stateProperties);

	/**
	 * 获取一个句柄，用来创建和维护有序的map，部分本地状态。
	 *
	 * @param stateProperties 状态描述器
	 * @param <UK>  SortedMapState中key的类型
	 * @param <UV> SortedMapState中value的类型
	 * @return 句柄到管理状态
	 */
	@PublicEvolving
	<UK, UV> SortedMapState<UK, UV> getSortedMapState(SortedMapStateDescriptor<UK, UV> stateProperties);

}
