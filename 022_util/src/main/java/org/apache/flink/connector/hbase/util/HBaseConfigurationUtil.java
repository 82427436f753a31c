package org.apache.flink.connector.hbase.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;

/** Builds HBase configurations and carries them as bytes from the client to the tasks. */
public class HBaseConfigurationUtil {

    /** The HBase defaults with the `hbase-site.xml` found on the classpath. */
    public static Configuration getHBaseConfiguration() {
        return HBaseConfiguration.create();
    }

    public static byte[] serializeConfiguration(Configuration conf) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            conf.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** Sets every entry of the serialized configuration on {@code target}, over what it holds. */
    public static Configuration deserializeConfiguration(byte[] serialized, Configuration target) {
        Configuration read = new Configuration(false);
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(serialized))) {
            read.readFields(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        read.forEach(entry -> target.set(entry.getKey(), entry.getValue()));
        return target;
    }
}
