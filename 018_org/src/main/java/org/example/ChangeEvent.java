/*
 * Carries one row change from the source database: the op code, the database and table names, and
 * the raw BSON bytes of the row's document column.
 */
package org.example;

import org.bson.RawBsonDocument;

public class ChangeEvent {
    private String op;
    private String db;
    private String table;
    /**
     * Encoded BSON bytes, kept unparsed until a consumer wraps them in a RawBsonDocument.
     */
    private byte[] rawByte;

    public ChangeEvent() {

    }

    public ChangeEvent(String op, String db, String table, byte[] rawByte) {
        this.op = op;
        this.db = db;
        this.table = table;
        this.rawByte = rawByte;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public String getDb() {
        return db;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public byte[] getRawByte() {
        return rawByte;
    }

    public void setRawByte(byte[] rawByte) {
        this.rawByte = rawByte;
    }

    @Override
    public String toString() {
        // Parses the bytes only here, so the printed form shows the BSON document rather than an
        // array reference.
        RawBsonDocument bsonDoc = new RawBsonDocument(rawByte);
        return "ChangeEvent{" +
                "op='" + op + '\'' +
                ", db='" + db + '\'' +
                ", table='" + table + '\'' +
                ", bsonDoc='" + bsonDoc + '\'' +
                '}';
    }
}
