/*
 * Caches ODPS table handles by identifier, so repeated partition checks through one provider reuse
 * the same Table object instead of asking the client again.
 */
package org.apache.flink.odps.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.Table;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;

/** The tables a sink writes, looked up once per provider through one client. */
public class OdpsMetaDataProvider {

    private final Odps odps;
    private final Map<TableIdentifier, Table> tables = new ConcurrentHashMap<>();

    public OdpsMetaDataProvider(Odps odps) {
        this.odps = odps;
    }

    /**
     * computeIfAbsent runs the client lookup at most once per absent identifier, passing the
     * identifier's project, schema and table name.
     */
    public Table getTable(TableIdentifier identifier) {
        return tables.computeIfAbsent(identifier,
                id -> odps.tables().get(id.getProject(), id.getSchema(), id.getTable()));
    }
}
