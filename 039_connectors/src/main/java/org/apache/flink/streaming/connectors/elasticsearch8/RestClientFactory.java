package org.apache.flink.streaming.connectors.elasticsearch8;

import java.io.Serializable;

import org.apache.flink.annotation.PublicEvolving;
import org.elasticsearch.client.RestClientBuilder;

/** A factory that is used to configure the {@link RestClientBuilder}. */
@PublicEvolving
@Deprecated
public interface RestClientFactory extends Serializable {

    /**
     * Configures the rest client builder.
     *
     * @param restClientBuilder the configured rest client builder.
     */
    void configureRestClientBuilder(RestClientBuilder restClientBuilder);
}
