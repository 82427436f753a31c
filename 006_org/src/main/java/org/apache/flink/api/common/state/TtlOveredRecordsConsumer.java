package org.apache.flink.api.common.state;

import java.io.IOException;

import org.apache.flink.annotation.Internal;
import org.apache.flink.api.common.typeutils.TypeSerializer;

/**
 * Get catcher for handling TTL overed records.
 * @param <TTLK>  Type of the user entry key.
 * @param <TTLV>  Type of the user entry value.
 */
@Internal
public interface TtlOveredRecordsConsumer<TTLK, TTLV> {

	/**
	 * Builds the catcher for one state from its descriptor, namespace serializer and value class;
	 * may throw IOException.
	 */
	TtlCatcher<TTLK, TTLV> getTtlCatcher(
		StateDescriptor<?, ?> descriptor,
		TypeSerializer<?> namespaceSerializer,
		Class<?> valueClazz) throws IOException;
}
