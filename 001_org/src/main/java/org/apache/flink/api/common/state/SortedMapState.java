package org.apache.flink.api.common.state;

import org.apache.flink.annotation.PublicEvolving;

/**
 * 结构用于存储有序的'UK', 'UV' kv-对
 *   跟MapState相比，SortedMapState在以下行为保持不同
 *
 * <ul>
 *   <li>{@link SortedMapState} 迭代器提供的entry
 *       按entry中'UK'定义的顺序排序
 *   <li>{@link SortedMapState#clear()} makes this state not-exist
 *   <li>{@link SortedMapState} 空状态或度量保存时不存在.
 * </ul>
 *
 * @param <UK> 当前状态中使用的key的类型
 * @param <UV> 当前状态中使用的value的类型
 */
@PublicEvolving
public interface SortedMapState<UK, UV> extends MapState<UK, UV> {
}
