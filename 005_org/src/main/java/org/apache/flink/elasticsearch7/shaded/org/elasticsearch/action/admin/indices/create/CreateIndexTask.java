/*
 * Base for an urgent, acknowledged cluster-state update that creates an index. It holds the
 * single-index request, the batch request and a shared index-name holder for subclasses, which
 * supply the state change itself.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.indices.create;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.ActionListener;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.cluster.AckedClusterStateUpdateTask;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.Priority;

public abstract class CreateIndexTask extends AckedClusterStateUpdateTask {

    public final CreateIndexRequest request;

    /**
     * The name is set and read through an AtomicReference, the same holder that the caller keeps.
     */
    public final AtomicReference<String> indexNameRef;

    public final BatchCreateIndexRequest batchCreateIndexRequest;

    CreateIndexTask(CreateIndexRequest request, ActionListener<CreateIndexResponse> listener, AtomicReference<String> indexNameRef,
                    BatchCreateIndexRequest batchCreateIndexRequest) {
        super(Priority.URGENT, request, listener);
        this.request = request;
        this.indexNameRef = indexNameRef;
        this.batchCreateIndexRequest = batchCreateIndexRequest;
    }

    @Override
    protected Object newResponse(boolean acknowledged) {
        // The response names the single request's index and reports the shards as not
        // acknowledged.
        return new CreateIndexResponse(acknowledged, false, request.index());
    }

}
