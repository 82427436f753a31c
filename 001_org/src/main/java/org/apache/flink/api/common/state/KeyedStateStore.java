package org.apache.flink.api.common.state;

import org.apache.flink.annotation.PublicEvolving;

/**
 * 使用键值分区状态存储接口{@link State}。
 *
 * <p>使用这个状态接口必须应用于一个算子的上下文，这个算子是在分割流上应用一个函数(这样函数就有了一个键的上下文; see {@link KeyedStream})。
 *
 */
@PublicEvolving
public interface KeyedStateStore {

	/**
	 * 获取一个句柄，用于创建和维护一个分区本地状态。
	 *
	 * @param stateProperties 状态句柄
	 * @param <T> 需要存储在状态中的类型
	 * @return 句柄到管理状态
	 */
	@PublicEvolving
	<T> ValueState<T> getState(ValueStateDescriptor<T> stateProperties);

	/**
	 * 获取一个句柄，用于创建和维护一个分区本地的list
	 *
	 * @param stateProperties 状态描述器
	 * @param <T> 需要存储在状态中的元素的类型
	 * @return 句柄到管理状态
	 */
	@PublicEvolving
	<T> ListState<T> getListState(ListStateDescriptor<T> stateProperties);

	/**
	 * 获取一个句柄，用于创建和维护分区本地的 row reducing 状态。
	 *
	 * @param stateProperties 状态描述器
	 * @param <T> 需要存储在状态中值的类型
	 * @return 句柄到管理状态
	 */
	@PublicEvolving
	<T> ReducingState<T> getReducingState(ReducingStateDescriptor<T> stateProperties);

	/**
	 * 获取一个句柄，用于创建和维护分区本地的 row aggregation 状态。
	 * @param stateProperties 状态描述器
	 * @param <IN> 需要存储在状态中值的类型{@link AggregatingState} 状态聚合方面
	 * @param <ACC> 需要存储在状态中值的累计类型
	 * @param <OUT>  需要存储在状态中值的类型{@link AggregatingState} 状态的状态聚合方面
	 * @return 句柄到管理状态 row aggregation .
	 */
	@PublicEvolving
	<IN, ACC, OUT> AggregatingState<IN, OUT> getAggregatingState(AggregatingStateDescriptor<IN, ACC, OUT> stateProperties);

	/**
	 * 获取一个句柄，用于创建和维护分区本地的状态。
	 *
	 * @param stateProperties 状态描述器
	 * @param <UK> MapState中保存key的类型
	 * @param <UV> MapState中保存value的类型
	 * @return 句柄到管理状态
	 */
	@PublicEvolving
	<UK, UV> MapState<UK, UV> getMapState(MapStateDescriptor<UK, UV> stateProperties);

	/**
	 * 创建或维护一个有序的map状态。
	 * @param stateProperties        状态属性
	 * @param <UK>                   SortedMapState中saving key的类型
	 * @param <UV>                   SortedMapState中saving value的类型
	 * @return                       句柄到管理状态
	 */
	@PublicEvolving
	<UK, UV> SortedMapState<UK, UV> getSortedMapState(SortedMapStateDescriptor<UK, UV> stateProperties);
}
