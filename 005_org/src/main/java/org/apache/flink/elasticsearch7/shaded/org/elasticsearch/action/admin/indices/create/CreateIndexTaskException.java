/*
 * Exception for index creation in one of two forms: a single failure tied to an index name, or an
 * aggregate holding one such exception per failed item. writeTo and the stream constructor encode
 * the form in the item count and recurse into the items. Every instance reports a bad-request
 * status.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.indices.create;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.ElasticsearchException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamOutput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.rest.RestStatus;

public class CreateIndexTaskException extends ElasticsearchException {

    public static final String DEFAULT_MESSAGE = "create index task exception";

    /**
     * Set only in the single-index form; null in the aggregate form.
     */
    private final String indexName;

    /**
     * Null in the single-index form; writeTo tells the two forms apart by this field.
     */
    private final List<CreateIndexTaskException> itemExceptions;

    public CreateIndexTaskException(Throwable cause, String indexName) {
        super(cause);
        this.indexName = indexName;
        this.itemExceptions = null;
    }

    public CreateIndexTaskException(Throwable cause, List<CreateIndexTaskException> itemExceptions) {
        super(cause);
        this.indexName = null;
        this.itemExceptions = itemExceptions;
    }

    /**
     * The base fields come first, as super.writeTo wrote them, before the count.
     */
    public CreateIndexTaskException(StreamInput in) throws IOException {
        super(in);
        int size = in.readVInt();
        // A positive count means an aggregate whose items are read recursively, -1 an aggregate
        // with no items. Otherwise an index name follows.
        if (size != 0) {
            this.indexName = null;
            this.itemExceptions = new ArrayList();
            for (int i = 0; i < size; i++) {
                itemExceptions.add(new CreateIndexTaskException(in));
            }
        } else {
            this.indexName = in.readString();
            this.itemExceptions = null;
        }
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        super.writeTo(out);
        // The item count doubles as the discriminator: a null list writes 0 and then the index
        // name, an empty list -1, matching the stream constructor.
        out.writeVInt(null == itemExceptions ? 0 : itemExceptions.isEmpty() ? -1 : itemExceptions.size());
        if (null != itemExceptions) {
            // Each item writes its own base fields and form, which the recursive stream
            // constructor reads back in the same order.
            for (CreateIndexTaskException item : itemExceptions) {
                item.writeTo(out);
            }
        } else {
            out.writeString(indexName);
        }
    }

    @Override
    public RestStatus status() {
        // Both forms report the same status, whatever the cause.
        return RestStatus.BAD_REQUEST;
    }

    public String getIndexName() {
        return indexName;
    }

    public List<CreateIndexTaskException> getItemExceptions() {
        return itemExceptions;
    }
}
