/*
 * Applies ChangeEvents to MongoDB, using the event's db as the database and its table as the
 * collection. Each event's "db.table" name is checked against tableSet, which acts as an allow
 * list when isWhiteSet is true and a deny list otherwise. The raw bytes become a Document. Then
 * "c" inserts it, "u" replaces the document with the same _id, and "d" deletes by _id. The client
 * is created in open and released in close, so invoke depends on open having run, and write
 * failures are logged and rethrown except for an insert whose _id already exists.
 */
package org.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.Set;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;
import org.bson.RawBsonDocument;

public class MongoDBSink extends RichSinkFunction<ChangeEvent> {
    /**
     * Transient because the client is not serialized with the function; each parallel instance
     * builds its own in open.
     */
    private transient MongoClient mongoClient;
    private final String mongoUri;
    /**
     * Entries must use the "db.table" form built in invoke, for example "shop.orders".
     */
    private final Set<String> tableSet;
    private final boolean isWhiteSet;
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private static final Logger logger = LogManager.getLogger(MongoDBSink.class);

    public MongoDBSink(String mongoUri, Set<String> tableSet, boolean isWhiteSet) {
        this.mongoUri = mongoUri;
        this.tableSet = tableSet;
        this.isWhiteSet = isWhiteSet;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);
        mongoClient = MongoClients.create(mongoUri);
        // the URI may carry credentials, so it is not logged
        logger.info("MongoDB connection opened");
    }

    @Override
    public void invoke(ChangeEvent event, SinkFunction.Context context) throws Exception {
        String databaseName = event.getDb();
        String tableName = event.getTable();

        // Both names are needed to address a collection, so an event lacking either fails the task
        // instead of being dropped.
        if (databaseName == null || databaseName.isEmpty() || tableName == null || tableName.isEmpty()) {
            throw new IllegalStateException("Table name is null or empty in ChangeEvent");
        }
        // For example, db "shop" and table "orders" give "shop.orders", the key that is looked up
        // in tableSet.
        String fullName = databaseName + "." + tableName;

        // In allow mode only listed tables pass, and in deny mode every table passes except the
        // listed ones.
        if (isWhiteSet) {
            if (!tableSet.contains(fullName)) {
                logger.info("Skip table={} due to white filter rules", fullName);
                return;
            }
        } else {
            if (tableSet.contains(fullName)) {
                logger.info("Skip table={} due to black filter rules", fullName);
                return;
            }
        }

        RawBsonDocument bsonDoc = new RawBsonDocument(event.getRawByte());
        Document document = new Document(bsonDoc);
        switch (event.getOp()) {
            case "c":
                handleInsert(databaseName, tableName, document);
                break;
            case "u":
                handleUpdate(databaseName, tableName, document);
                break;
            case "d":
                handleDelete(databaseName, tableName, document);
                break;
            // Unknown op codes are logged and not written.
            default:
                logger.info("Unknown operation: {}", event.getOp());
        }
    }

    private void handleInsert(String databaseName, String tableName, Document bsonDoc) throws Exception {
        try {
            MongoDatabase mongoDatabase = mongoClient.getDatabase(databaseName);
            MongoCollection<Document> collection = mongoDatabase.getCollection(tableName);
            // The document goes in with its own _id, so a replayed insert collides with the copy
            // already stored.
            collection.insertOne(bsonDoc);
            logger.info("Insert succeed: Table={}, bsonDoc={}", tableName, bsonDoc);
        } catch (MongoWriteException e) {
            // A create event replayed after a restore finds its document already written under the
            // same _id; that insert is treated as already applied.
            Object id = bsonDoc.get("_id");
            // All three tests must hold. Counting by _id confirms that the duplicate key was the
            // _id and not another unique index, which would still be a real failure.
            if (e.getError().getCategory() == ErrorCategory.DUPLICATE_KEY && id != null
                    && mongoClient.getDatabase(databaseName).getCollection(tableName)
                            .countDocuments(new Document("_id", id)) > 0) {
                logger.warn("Insert skipped, _id already present: Table={}, bsonDoc={}", tableName, bsonDoc);
                return;
            }
            logger.error("Insert failed: Table={}, bsonDoc={}", tableName, bsonDoc, e);
            throw e;
        } catch (Exception e) {
            logger.error("Insert failed: Table={}, bsonDoc={}", tableName, bsonDoc, e);
            throw e;
        }
    }

    private void handleUpdate(String databaseName, String tableName, Document bsonDoc) throws Exception {
        try {
            MongoDatabase mongoDatabase = mongoClient.getDatabase(databaseName);
            MongoCollection<Document> collection = mongoDatabase.getCollection(tableName);

            // The _id comes from the after image; replacing the whole document keeps fields
            // dropped from the source row from lingering.
            Object id = bsonDoc.get("_id");
            if (id == null) {
                throw new IllegalStateException("_id is null in document: " + bsonDoc);
            }

            Document filterDoc = new Document("_id", id);
            // Without the upsert option, an update whose _id is not yet in the collection matches
            // nothing and writes nothing.
            collection.replaceOne(filterDoc, bsonDoc);
            logger.info("Update succeed: Table={}, PrimaryKey={}, bsonDoc={}", tableName, filterDoc, bsonDoc);
        } catch (Exception e) {
            logger.error("Update failed: Table={}, bsonDoc={}", tableName, bsonDoc, e);
            throw e;
        }
    }

    private void handleDelete(String databaseName, String tableName, Document bsonDoc) throws Exception {
        try {
            MongoDatabase mongoDatabase = mongoClient.getDatabase(databaseName);
            MongoCollection<Document> collection = mongoDatabase.getCollection(tableName);

            // This _id comes from the before image that ChangeEventDeserialization chose for
            // deletes.
            Object id = bsonDoc.get("_id");
            if (id == null) {
                throw new IllegalStateException("_id is null in document: " + bsonDoc);
            }

            Document filterDoc = new Document("_id", id);
            // A delete that matches no document removes nothing and raises no error, so replaying
            // it has no effect.
            collection.deleteOne(filterDoc);
            logger.info("Delete succeed: Table={}, PrimaryKey={}", tableName, filterDoc);
        } catch (Exception e) {
            logger.error("Delete failed: Table={}, bsonDoc={}", tableName, bsonDoc, e);
            throw e;
        }
    }

    @Override
    public void close() throws Exception {
        super.close();
        // The client is null when open never ran or failed before creating it.
        if (mongoClient != null) {
            mongoClient.close();
            logger.info("MongoDB connection closed");
        }
    }
}
