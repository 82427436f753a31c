/*
 * Picks the ClusterInformationProvider named in the Flink configuration from implementations found
 * through Java's ServiceLoader. create reads the configured id, generateProvider narrows the
 * loaded providers to those with that identifier, and any failure falls back to a new
 * DummyClusterInformationProvider. The class keeps no state between calls, so every call reloads
 * the services.
 */
package org.apache.flink.kubernetes.availability;

import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javax.xml.bind.ValidationException;

import org.apache.flink.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterInformationProviderFactory {
	private static final Logger LOG = LoggerFactory.getLogger(ClusterInformationProviderFactory.class);

	public static ClusterInformationProvider create(Configuration config) {
		String id = config.getString(AvailabilityOptions.KUBERNETES_CLUSTER_INFORMATION_NAME);
		try {
			// The context class loader is used so that providers on the calling thread's
			// classpath, not only this class's loader, are discovered.
			return generateProvider(id, Thread.currentThread().getContextClassLoader());
		} catch (Exception e) {
			// Any exception, including no match or duplicate identifiers, is logged and answered
			// with the dummy provider, so callers never receive null.
			LOG.error("Could not instantiate availability provider with id {}. Use default provider", id);
			return new DummyClusterInformationProvider();
		}

	}

	private static ClusterInformationProvider generateProvider(String id, ClassLoader classLoader) throws ValidationException {
		List<ClusterInformationProvider> providers = getProvidersList(classLoader);
		// A null id matches nothing here, since equals(null) is false, which leads to the
		// empty-list error below.
		providers = providers.stream()
			.filter(provider -> provider.getIdentifier().equals(id))
			.collect(Collectors.toList());
		if (providers.isEmpty()) {
			throw new ValidationException("There is no provider with the given identifier");
		}
		// Two service entries with the same identifier are treated as ambiguous rather than
		// picking the first.
		if (providers.size() > 1) {
			throw new ValidationException("There are multiple providers with the given identifier");
		}
		return providers.get(0);
	}

	private static List<ClusterInformationProvider> getProvidersList(ClassLoader classLoader) {
		List<ClusterInformationProvider> result = new LinkedList<>();
		ServiceLoader.load(ClusterInformationProvider.class, classLoader)
			.iterator()
			.forEachRemaining(result::add);
		return result;
	}
}
