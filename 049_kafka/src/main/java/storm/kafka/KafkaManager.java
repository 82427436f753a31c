package storm.kafka;

import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;

public class KafkaManager {

  /**
   * Prefix of the system properties that give the bootstrap servers of each Kafka cluster name,
   * e.g. -Dkafka.cluster.test=127.0.0.1:9092 for kafka_cluster "test".
   */
  public static final String CLUSTER_PROPERTY_PREFIX = "kafka.cluster.";

  /**
   * The number of partitions of a topic, or 0 when the topic does not exist. Throws when the
   * cluster name has no bootstrap servers set or the cluster can't be asked.
   */
  public static int getPartitionNum(String cluster, String topic) {
    String servers = System.getProperty(CLUSTER_PROPERTY_PREFIX + cluster);
    if (servers == null) {
      throw new IllegalArgumentException(String.format(
          "No bootstrap servers for kafka cluster %s: set -D%s%s", cluster, CLUSTER_PROPERTY_PREFIX, cluster));
    }
    Properties props = new Properties();
    props.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, servers);
    try (Admin admin = Admin.create(props)) {
      return admin.describeTopics(Collections.singleton(topic)).allTopicNames()
          .get(60, TimeUnit.SECONDS).get(topic).partitions().size();
    } catch (ExecutionException e) {
      if (e.getCause() instanceof UnknownTopicOrPartitionException) {
        return 0;
      }
      throw new RuntimeException(e.getCause());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
