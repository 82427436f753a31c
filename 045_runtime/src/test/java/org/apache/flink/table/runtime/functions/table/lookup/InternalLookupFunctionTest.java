/*
 * Checks that wrapping a lookup function with fromDelegate keeps its behaviour, both inside a SQL
 * lookup join and when called directly. The connector map-lookup builds MapLookupSource, which
 * hands Flink a wrapped MapLookup or, with 'async' set, a wrapped MapAsyncLookup. Both delegates
 * load DIM only in open, so a join result proves open was forwarded. Direct calls show that the
 * sync wrapper reuses one result holder across lookups while the async wrapper creates a new one
 * each time.
 */
package org.apache.flink.table.runtime.functions.table.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.connector.source.DynamicTableSource;
import org.apache.flink.table.connector.source.LookupTableSource;
import org.apache.flink.table.connector.source.lookup.AsyncLookupFunctionProvider;
import org.apache.flink.table.connector.source.lookup.LookupFunctionProvider;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.factories.DynamicTableSourceFactory;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.table.functions.AsyncLookupFunction;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.functions.LookupFunction;
import org.apache.flink.types.Row;
import org.apache.flink.util.CloseableIterator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * J1: a lookup source hands Flink {@code InternalLookupFunction.fromDelegate(fn)} (or the async
 * form), and a SQL lookup join gives the delegate's rows. The source is the test connector
 * {@code map-lookup} over {@link #DIM}.
 */
class InternalLookupFunctionTest {

    /** The dimension table (id INT, name STRING), by id. */
    static final Map<Integer, List<RowData>> DIM =
            Map.of(1, List.of(row(1, "a")), 2, List.of(row(2, "b1"), row(2, "b2")));

    /**
     * Three probe ids, 1, 2 and 3, with processing time for the temporal join. Id 2 matches two
     * dimension rows, and id 3 matches none, so the LEFT JOIN pads it with null.
     */
    static final String JOIN =
            "SELECT o.id, d.name FROM (SELECT id, PROCTIME() AS pt FROM (VALUES (1), (2), (3)) AS t(id)) AS o"
                    + " LEFT JOIN dim FOR SYSTEM_TIME AS OF o.pt AS d ON o.id = d.id";

    /**
     * Runs once with the sync wrapper and once with the async one.
     */
    @ParameterizedTest(name = "async={0}")
    @ValueSource(booleans = {false, true})
    void lookupJoinGivesTheDelegatesRows(boolean async) throws Exception {
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        // The boolean is concatenated into the WITH clause as 'false' or 'true' and read back
        // through the ASYNC option.
        env.executeSql(
                "CREATE TABLE dim (id INT, name STRING) WITH ('connector' = 'map-lookup', 'async' = '"
                        + async + "')");
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the collect iterator once all rows have been read.
        try (CloseableIterator<Row> it = env.executeSql(JOIN).collect()) {
            it.forEachRemaining(r -> rows.add(r.toString()));
        }
        // Sorting makes the comparison independent of the order in which rows arrive.
        Collections.sort(rows);
        // "+I" marks insert rows. The four rows are one for id 1, two for id 2, and the
        // null-padded row for id 3.
        assertEquals(List.of("+I[1, a]", "+I[2, b1]", "+I[2, b2]", "+I[3, null]"), rows);
    }

    @Test
    void nullDelegateGivesNull() {
        // A null delegate gives null from both wrappers, not a wrapper around null.
        assertNull(InternalLookupFunction.fromDelegate(null));
        assertNull(InternalAsyncLookupFunction.fromDelegate(null));
    }

    @Test
    void rawAndTransformedResultAreTheDelegatesCollection() throws Exception {
        InternalLookupFunction sync = InternalLookupFunction.fromDelegate(new MapLookup());
        // If open did not reach MapLookup, its rows field would stay null and the lookup would
        // throw a NullPointerException.
        sync.open(new FunctionContext(null));
        // Key 2 returns both of its rows.
        InternalLookupFunction.LookupResult first = sync.lookupInternal(GenericRowData.of(2));
        assertEquals(DIM.get(2), first.initialResult);
        // No transformation is applied, so the transformed result is the same collection instance
        // as the raw one.
        assertSame(first.initialResult, first.transformedResult);
        // The sync holder is reused: the next lookup overwrites it.
        assertSame(first, sync.lookupInternal(GenericRowData.of(1)));
        // The first holder now reports key 1's single row.
        assertEquals(DIM.get(1), first.initialResult);

        InternalAsyncLookupFunction async = InternalAsyncLookupFunction.fromDelegate(new MapAsyncLookup());
        async.open(new FunctionContext(null));
        // get() blocks until the delegate's future completes.
        InternalAsyncLookupFunction.LookupResult one = async.asyncLookupInternal(GenericRowData.of(2)).get();
        assertEquals(DIM.get(2), one.initialResult);
        assertSame(one.initialResult, one.transformedResult);
        // The async result is one per call, so concurrent lookups never share it.
        assertNotSame(one, async.asyncLookupInternal(GenericRowData.of(1)).get());
        // Key 2's rows are still there after the second call, because that call filled a new
        // holder.
        assertEquals(DIM.get(2), one.initialResult);
    }

    static RowData row(int id, String name) {
        return GenericRowData.of(id, StringData.fromString(name));
    }

    /** Delegate that reads {@link #DIM}; it only finds rows after open, so open must reach it. */
    static class MapLookup extends LookupFunction {
        /**
         * Transient and filled in open, so the field is not serialized with the function.
         */
        private transient Map<Integer, List<RowData>> rows;

        @Override
        public void open(FunctionContext context) {
            rows = DIM;
        }

        @Override
        public Collection<RowData> lookup(RowData keyRow) {
            // A missing key gives an empty list, not null, which is how id 3 ends up as a
            // null-padded join row.
            return rows.getOrDefault(keyRow.getInt(0), List.of());
        }
    }

    /** Async form of {@link MapLookup}. */
    static class MapAsyncLookup extends AsyncLookupFunction {
        private transient Map<Integer, List<RowData>> rows;

        @Override
        public void open(FunctionContext context) {
            rows = DIM;
        }

        @Override
        public CompletableFuture<Collection<RowData>> asyncLookup(RowData keyRow) {
            // supplyAsync runs the map read on the common fork-join pool, so the result arrives on
            // another thread.
            return CompletableFuture.supplyAsync(() -> rows.getOrDefault(keyRow.getInt(0), List.of()));
        }
    }

    /** Connector {@code map-lookup}: a lookup source over {@link #DIM}, keyed by its first column. */
    public static class MapLookupFactory implements DynamicTableSourceFactory {
        /**
         * Defaults to false, so a table without 'async' gets the sync wrapper.
         */
        static final ConfigOption<Boolean> ASYNC = ConfigOptions.key("async").booleanType().defaultValue(false);

        @Override
        public String factoryIdentifier() {
            return "map-lookup";
        }

        @Override
        public Set<ConfigOption<?>> requiredOptions() {
            return Set.of();
        }

        @Override
        public Set<ConfigOption<?>> optionalOptions() {
            return Set.of(ASYNC);
        }

        @Override
        public DynamicTableSource createDynamicTableSource(Context context) {
            FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, context);
            // validate rejects any WITH option other than the connector and the declared async
            // option.
            helper.validate();
            return new MapLookupSource(helper.getOptions().get(ASYNC));
        }
    }

    /** The source returns the wrapped delegate, as a connector does. */
    static class MapLookupSource implements LookupTableSource {
        private final boolean async;

        MapLookupSource(boolean async) {
            this.async = async;
        }

        @Override
        public LookupRuntimeProvider getLookupRuntimeProvider(LookupContext context) {
            // Each call wraps a new delegate instance.
            return async
                    ? AsyncLookupFunctionProvider.of(InternalAsyncLookupFunction.fromDelegate(new MapAsyncLookup()))
                    : LookupFunctionProvider.of(InternalLookupFunction.fromDelegate(new MapLookup()));
        }

        @Override
        public DynamicTableSource copy() {
            // The copy keeps the async flag, so planner copies choose the same wrapper.
            return new MapLookupSource(async);
        }

        @Override
        public String asSummaryString() {
            return "map-lookup";
        }
    }
}
