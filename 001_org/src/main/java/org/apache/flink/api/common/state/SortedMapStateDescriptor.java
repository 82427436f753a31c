package org.apache.flink.api.common.state;

import java.util.Comparator;
import java.util.Map;

import org.apache.flink.annotation.PublicEvolving;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.common.typeutils.base.SortedMapSerializer;
import org.apache.flink.api.java.typeutils.SortedMapTypeInfo;

/**
 * 创建一个有序码流状态描述器
 *
 * @param <UK> 当前状态中使用的key的类型
 * @param <UV> 当前状态中使用的value的类型
 */
@PublicEvolving
public class SortedMapStateDescriptor<UK, UV> extends StateDescriptor<SortedMapState<UK, UV>, Map<UK, UV>> {

	private static final long serialVersionUID = 1L;

	/**
	 * Because the field is transient, Java serialization skips it and a deserialized descriptor
	 * returns null here. The comparator also travels inside the serializer or type info.
	 */
	private final transient Comparator<UK> keyComparator;

	/**
	 * 创建序列化和比较
	 *
	 * @param name name状态
	 * @param keySerializer key的序列化{@link SortedMapState}.
	 * @param valueSerializer value的序列化.
	 *
	 * @param keyComparator key 的比较器.
	 * @param codeComparator 比较器的代码.
	 */
	public SortedMapStateDescriptor(String name, TypeSerializer<UK> keySerializer, TypeSerializer<UV> valueSerializer,
									Comparator<UK> keyComparator, String codeComparator) {
		// The key comparator and its code go into the serializer so it can keep entries ordered.
		// No default value is given.
		super(name, new SortedMapSerializer<>(keySerializer, valueSerializer, keyComparator, codeComparator), null);
		this.keyComparator = keyComparator;
	}

	/**
	 * 创建序列化和比较
	 *
	 * @param name name状态
	 * @param keyTypeInfo key的类型{@link SortedMapState}.
	 * @param valueTypeInfo value 的类型.
	 *
	 * @param keyComparator key 的比较器.
	 * @param codeComparator 比较器的代码.
	 */
	public SortedMapStateDescriptor(String name, TypeInformation<UK> keyTypeInfo, TypeInformation<UV> valueTypeInfo,
									Comparator<UK> keyComparator, String codeComparator) {
		super(name, new SortedMapTypeInfo<>(keyTypeInfo, valueTypeInfo, keyComparator, codeComparator), null);
		this.keyComparator = keyComparator;
	}

	/**
	 * 创建序列化和比较
	 *
	 * @param name name状态
	 * @param keyClass key的类{@link SortedMapState}.
	 * @param valueClass value的类型.
	 *
	 * @param keyComparator key 的比较器.
	 * @param codeComparator 比较器的代码.
	 */
	public SortedMapStateDescriptor(String name, Class<UK> keyClass, Class<UV> valueClass, 
		Comparator<UK> keyComparator, String codeComparator) {
		super(name, new SortedMapTypeInfo<>(keyClass, valueClass, keyComparator, codeComparator), null);
		this.keyComparator = keyComparator;
	}

	@Override
	public Type getType() {
		// This reports SORTED_MAP rather than MAP, so this state is told apart from plain map
		// state.
		return Type.SORTED_MAP;
	}

	/**
	 * 获得'UK'的序列化
	 *
	 * @return key的序列化
	 */
	@SuppressWarnings("unchecked")
	public TypeSerializer<UK> getKeySerializer() {
		TypeSerializer<Map<UK, UV>> rawSerializer = getSerializer();
		// The cast below holds only for SortedMapSerializer. Any other serializer fails here with
		// IllegalStateException instead of a ClassCastException.
		if (!(rawSerializer instanceof SortedMapSerializer)) {
			throw new IllegalStateException("Unexpected serializer type.");
		}

		return ((SortedMapSerializer<UK, UV>) rawSerializer).getKeySerializer();
	}

	/**
	 * 获得序列化的'UV'
	 *
	 * @return 序列化的value
	 */
	@SuppressWarnings("unchecked")
	public TypeSerializer<UV> getValueSerializer() {
		TypeSerializer<Map<UK, UV>> rawSerializer = getSerializer();
		// This uses the same serializer type check as getKeySerializer.
		if (!(rawSerializer instanceof SortedMapSerializer)) {
			throw new IllegalStateException("Unexpected serializer type.");
		}

		return ((SortedMapSerializer<UK, UV>) rawSerializer).getValueSerializer();
	}

	/**
	 * 获取码流中的key的比较器
	 *
	 * @return 码流中key的比较器
	 */
	public Comparator<UK> getKeyComparator() {
		return this.keyComparator;
	}
}
