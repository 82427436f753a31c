/*
 * Immutable project, schema and table triple. fromTablePath builds it from a dotted string,
 * filling gaps from a given project, and toString joins the present parts with dots.
 */
package org.apache.flink.odps.table;

import java.io.Serializable;

import org.apache.flink.odps.FlinkOdpsException;

/** A table's place: project, schema (null without namespace schemas) and table name. */
public class OdpsTablePath implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String projectName;
    private final String schemaName;
    private final String tableName;

    public OdpsTablePath(String projectName, String schemaName, String tableName) {
        this.projectName = projectName;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    /**
     * Parses "table", "project.table" or, with namespace schemas enabled, "schema.table" and
     * "project.schema.table"; parts left out come from {@code project} (schema "default").
     */
    public static OdpsTablePath fromTablePath(String project, String tablePath, boolean namespaceSchemaEnabled) {
        // Examples with project p: "t" gives p.t (p.default.t with namespace schemas); "a.t" gives
        // a.t, or p.a.t with namespace schemas; "a.b.t" is accepted only with namespace schemas;
        // four or more parts always fail.
        String[] parts = tablePath.split("\\.");
        if (parts.length == 1) {
            return new OdpsTablePath(project, namespaceSchemaEnabled ? "default" : null, parts[0]);
        } else if (parts.length == 2) {
            return namespaceSchemaEnabled
                    ? new OdpsTablePath(project, parts[0], parts[1]) : new OdpsTablePath(parts[0], null, parts[1]);
        } else if (parts.length == 3 && namespaceSchemaEnabled) {
            return new OdpsTablePath(parts[0], parts[1], parts[2]);
        }
        throw new FlinkOdpsException("Invalid ODPS table path: " + tablePath);
    }

    public String getProjectName() {
        return projectName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public String toString() {
        // A null schema is left out, giving "p.t" and not "p.null.t".
        return schemaName == null ? projectName + "." + tableName : projectName + "." + schemaName + "." + tableName;
    }
}
