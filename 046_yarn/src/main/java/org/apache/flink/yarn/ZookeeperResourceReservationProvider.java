package org.apache.flink.yarn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.common.typeutils.base.DoubleSerializer;
import org.apache.flink.api.common.typeutils.base.LongSerializer;
import org.apache.flink.api.common.typeutils.base.MapSerializer;
import org.apache.flink.api.common.typeutils.base.StringSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.typeutils.runtime.TupleSerializer;
import org.apache.flink.configuration.MemorySize;
import org.apache.flink.core.memory.DataInputViewStreamWrapper;
import org.apache.flink.core.memory.DataOutputViewStreamWrapper;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.CuratorFramework;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.recipes.shared.SharedCount;
import org.apache.flink.shaded.curator5.org.apache.curator.framework.recipes.shared.SharedValue;
import org.apache.flink.util.FlinkRuntimeException;
import org.apache.flink.util.Preconditions;
import org.apache.hadoop.yarn.api.records.ApplicationId;
import org.apache.hadoop.yarn.api.records.QueueStatistics;
import org.apache.hadoop.yarn.client.api.YarnClient;
import org.apache.hadoop.yarn.exceptions.YarnException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for providing resource reservation service for the YARN cluster(s) and its job manager(s), since the
 * capacity scheduler in YARN is not information precise, the job manager itself could not decide non-conflict resource
 * allocation among the job managers from different cluster in the same queue.
 *
 * Each yarn cluster may have one and only one job manager actually in rescaling to reduce the conflict concurrent
 * resource reservation changes from the same cluster, so each reservation in the provider is also stand for the
 * reservation of a cluster.
 *
 * The resource reservation is done in the cross-cluster manner, zookeeper is used to coordinate the access to the
 * shared reservation info. Each cluster owns only operates their own part of information.
 *
 * This resource reservation service takes the assumption that the cpu and memory is roughly separated evenly to each
 * task manager.
 *
 * Resource reservations from clusters which is no longer existing are never cleaned up here automatically. Operator should
 * be aware of this and clear the reservation mapping regularly.
 */
public class ZookeeperResourceReservationProvider {

	private static final Logger LOG = LoggerFactory.getLogger(ZookeeperResourceReservationProvider.class);

	/**
	 * Yarn client for getting queue statistics report, which is the only and up-to-date information we have about
	 * available resource.
	 */
	private final YarnClient yarnClient;

	/**
	 * Serialize for bytes to resource reservation mapping.
	 */
	private final MapSerializer<String, Tuple2<Double, Long>> resourceMapSerializer;

	/**
	 * The following fields are used for coordinate access to shared resources stored on zookeeper.
	 *
	 * {@link #clusterId} Current cluster id.
	 * {@link #rescaleCounterLock} Mutex to the resource reservation info.
	 * {@link #rescaleSharedCounter} Current resource reservation size.
	 * {@link #sharedResourceMap} Serialized cluster id, cpu, memory reservation information.
	 * {@link #queueId} YARN queue of the current cluster.
	 */
	private final String clusterId;

	private final SharedCount rescaleSharedCounter;
	private final SharedValue sharedResourceMap;
	private final InterProcessMutex rescaleCounterLock;
	private final String queueId;

	// The paths of zookeeper nodes.
	private static final String sharedCounterPath = "/bucket-counter";
	private static final String reservedResourcesPath = "/reserved";

	/**
	 * Max parallel jobs reservation limit, related to max rescaling parallels.
	 */
	private final int jobReservationCount;

	/**
	 * Timeout for acquiring the lock.
	 */
	private final Duration jobReservationTimeout;

	/**
	 * Builds the coordination state under the queue-specific path. The clusterId must parse as a
	 * YARN application id, because the queue is looked up from that application's report.
	 */
	public ZookeeperResourceReservationProvider(
			@Nonnull CuratorFramework curatorFramework,
			YarnClient yarnClient,
			int jobReservationCount,
			Duration jobReservationTimeout,
			String clusterId,
			String rescalePath) {
		Preconditions.checkNotNull(curatorFramework, "Curator framework cannot be null");
		Preconditions.checkNotNull(yarnClient, "YARN client cannot be null");
		Preconditions.checkNotNull(clusterId, "Cluster ID cannot be null");

		LOG.info(
			"ZookeeperResourceReservationProvider initializing with job reservation timeout: {} and bucket rescaling size: {} for cluster {}.",
			jobReservationTimeout, jobReservationCount, clusterId);

		this.yarnClient = yarnClient;
		// A YARN or IO failure here aborts construction, so no provider exists without a known
		// queue.
		try {
			// only the queue of the application is needed
			this.queueId = yarnClient.getApplicationReport(ApplicationId.fromString(clusterId)).getQueue();
		} catch (YarnException | IOException e) {
			throw new FlinkRuntimeException(
				String.format("Error during initializing %s", getClass().getSimpleName()), e);
		}

		this.resourceMapSerializer = createResourceMapSerializer();
		this.jobReservationCount = jobReservationCount;
		this.jobReservationTimeout = jobReservationTimeout;
		this.clusterId = clusterId;

		// suffix the path with the queue so that clusters in the same queue share the reservation info
		String rescaleInfoPath = rescalePath + "-" + queueId;
		// The mutex node is the parent of the counter and map nodes, so one lock per queue guards
		// both values.
		this.rescaleCounterLock = new InterProcessMutex(curatorFramework, rescaleInfoPath);
		this.rescaleSharedCounter = new SharedCount(
			curatorFramework,
			rescaleInfoPath + sharedCounterPath,
			0);

		// 4 bytes for count of reservations of different cluster id
		ByteBuffer buffer = ByteBuffer.allocate(4);
		// The default map value is a single int 0. The map serializer reads a leading entry count,
		// so a fresh node deserializes as an empty map.
		buffer.putInt(0);

		this.sharedResourceMap = new SharedValue(
			curatorFramework,
			rescaleInfoPath + reservedResourcesPath,
			buffer.array());

		try {
			// Both shared values are started before first use, because getCount and getValue read
			// their current state.
			this.rescaleSharedCounter.start();
			this.sharedResourceMap.start();
		} catch (Exception e) {
			throw new FlinkRuntimeException(
				String.format("Error during initializing %s", getClass().getSimpleName()), e);
		}
	}

	@VisibleForTesting
	static MapSerializer<String, Tuple2<Double, Long>> createResourceMapSerializer() {
		return new MapSerializer<>(
			StringSerializer.INSTANCE,
			new TupleSerializer<>(
				(Class<Tuple2<Double, Long>>) (Class<?>) Tuple2.class,
				new TypeSerializer<?>[]{DoubleSerializer.INSTANCE, LongSerializer.INSTANCE}));
	}

	/**
	 * Try to reserve yarn queue resources for the given number of managers at max as possible. The algorithm is simple:
	 * 1. acquire the mutex which used to coordinate the access to shared rescale info;
	 * 2. check whether the number of reservations are less than jobReservationCount, if not, return zero;
	 * 3. read the resource reservation information from zookeeper;
	 * 4. read the queue info from yarn client;
	 * 5. do available resource calculation: available = queue available resource - all reserved resources;
	 * 6. reserve resource of the cluster as possible, update the count for a new cluster reservation, then update info;
	 * 7. only return successful only all steps complete without failure.
	 *
	 * Any failures of yarn or zookeeper will result a failure.
	 *
	 * @param numberOfManagers task manager count to reserve.
	 * @param cpuPerManager cpu resource for each manger.
	 * @param memoryPerManager memory resource for each manager.
	 * @return actual number of reservations of the resources.
	 */
	public int tryReserveResources(
			int numberOfManagers,
			double cpuPerManager,
			MemorySize memoryPerManager) {
		try {
			// Only whole seconds of the timeout are used, so a timeout of 1.5s waits 1s.
			boolean lockSucceed = rescaleCounterLock.acquire(jobReservationTimeout.getSeconds(), TimeUnit.SECONDS);
			if (!lockSucceed) {
				LOG.warn("Timeout for waiting lock for rescaling exceeded.");
				return 0;
			}

			try {
				int currentCount = rescaleSharedCounter.getCount();
				LOG.info("Current rescaling bucket size is {}.", currentCount);

				// The limit counts clusters holding a reservation, not task managers. Once it is
				// reached, even a cluster that already holds an entry gets 0.
				if (currentCount >= jobReservationCount) {
					// do not reserve for this job anymore if reservation limit reached
					return 0;
				}

				Map<String, Tuple2<Double, Long>> reservedResources =
					resourceMapSerializer.deserialize(
						new DataInputViewStreamWrapper(
							new ByteArrayInputStream(sharedResourceMap.getValue())));
				double reservedCpu = 0.0;
				long reservedMem = 0;
				for (Tuple2<Double, Long> tuple2 : reservedResources.values()) {
					reservedCpu += tuple2.f0;
					reservedMem += tuple2.f1;
				}

				LOG.debug("Already reserved cpu: {}, memory: {}mb", reservedCpu, reservedMem);
				QueueStatistics statistics = yarnClient.getQueueInfo(queueId).getQueueStatistics();
				LOG.debug("Try to reserve yarn resources with available YARN cpu: {}, memory: {}mb",
					statistics.getAvailableVCores(),
					statistics.getAvailableMemoryMB());
				// If recorded reservations exceed what YARN reports, this goes negative. The count
				// below is then not positive and nothing is written. Example: 10 vcores free, 4
				// reserved gives 6; 8192 MB free, 2048 reserved gives 6144. With 1.5 cpu and 2048
				// MiB per manager and 5 requested, min(4.0, 3.0, 5) truncates to 3.
				double availableCpu = statistics.getAvailableVCores() - reservedCpu;
				long availableMem = statistics.getAvailableMemoryMB() - reservedMem;

				LOG.info("Try to reserve resources with available cpu: {}, memory: {}mb",
					availableCpu,
					availableMem);

				// calculate at most how many task managers can we reserve
				int reservedCount = (int) Math.min(
					Math.min(
						availableCpu / cpuPerManager,
						(double) availableMem / memoryPerManager.getMebiBytes()),
					numberOfManagers);

				// update the reservation
				if (reservedCount > 0) {

					Tuple2<Double, Long> clusterReserved = reservedResources.get(clusterId);
					double willReservedCpu;
					long willReservedMemory;

					if (clusterReserved == null) {
						// mark the new reservation only if cluster reservation not exist
						rescaleSharedCounter.setCount(currentCount + 1);
						willReservedCpu = reservedCount * cpuPerManager;
						// The count is widened to long before multiplying so large memory sizes do
						// not overflow int.
						willReservedMemory = (long) reservedCount * memoryPerManager.getMebiBytes();
					} else {
						// Repeated successful calls add to this cluster's existing reservation
						// rather than replacing it.
						willReservedCpu = clusterReserved.f0 + reservedCount * cpuPerManager;
						willReservedMemory = clusterReserved.f1 + (long) reservedCount * memoryPerManager.getMebiBytes();
					}

					LOG.info("Reservation resources (cpu: {}, memory: {}) for cluster {}",
						willReservedCpu,
						willReservedMemory,
						clusterId);

					reservedResources.put(clusterId, new Tuple2<>(willReservedCpu, willReservedMemory));

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					DataOutputViewStreamWrapper streamWrapper = new DataOutputViewStreamWrapper(byteArrayOutputStream);
					resourceMapSerializer.serialize(reservedResources, streamWrapper);

					sharedResourceMap.setValue(byteArrayOutputStream.toByteArray());
					LOG.info("Succeed reservation resources for cluster {}", clusterId);
				}

				return reservedCount;
			} catch (Exception e) {
				throw new FlinkRuntimeException(
					"Resource reservation error for yarn cluster " + clusterId, e);
			} finally {
				// Released on every path, including the early return at the limit and on errors.
				rescaleCounterLock.release();
			}
		} catch (Exception e) {
			// This also catches the exception thrown inside, so reservation errors arrive wrapped
			// a second time under the mutex message.
			throw new FlinkRuntimeException(
				"Mutex acquire error during resource reservation for yarn cluster " + clusterId, e);
		}
	}

	/**
	 * Clear the resource reservation for the current cluster after stopping, the job manager should call it in a
	 * proper way so that it won't leave the resource reservation in a abandon state when it stop.
	 */
	public void clearResourceReservation() {
		try {
			boolean lockSucceed = rescaleCounterLock.acquire(jobReservationTimeout.getSeconds(), TimeUnit.SECONDS);
			if (!lockSucceed) {
				// On lock timeout, clearing is silently skipped and this cluster's entry stays in
				// the shared map.
				return;
			}

			try {
				int currentCount = rescaleSharedCounter.getCount();

				Map<String, Tuple2<Double, Long>> reservedResources =
					resourceMapSerializer.deserialize(
						new DataInputViewStreamWrapper(
							new ByteArrayInputStream(sharedResourceMap.getValue())));
				// Nothing is written when this cluster holds no entry, which keeps the counter
				// equal to the number of entries.
				if (reservedResources.remove(clusterId) != null) {
					rescaleSharedCounter.setCount(currentCount - 1);

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					DataOutputViewStreamWrapper streamWrapper = new DataOutputViewStreamWrapper(byteArrayOutputStream);
					resourceMapSerializer.serialize(reservedResources, streamWrapper);

					sharedResourceMap.setValue(byteArrayOutputStream.toByteArray());
					LOG.info("Resource reservation for cluster {} cleared", clusterId);
				}
			} catch (Exception e) {
				throw new FlinkRuntimeException(
					"Resource reservation clearing error for yarn cluster " + clusterId, e);
			} finally {
				rescaleCounterLock.release();
			}
		} catch (Exception e) {
			throw new FlinkRuntimeException(
				"Mutex acquire error during resource reservation clearing for yarn cluster " + clusterId, e);
		}
	}
}
