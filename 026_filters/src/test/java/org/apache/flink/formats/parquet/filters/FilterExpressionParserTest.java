/*
 * Writes a small Parquet file once and checks FilterExpressionParser end to end. Flink resolved
 * expressions are parsed into filter expressions and converted to Parquet predicates. Each
 * predicate is then compared with one built directly through FilterApi, or used to read the file,
 * listing the a values of the rows that pass. Columns whose Parquet column depends on the encoding
 * (d and t) are converted with EncodingDetails taken from the file or the schema; the other
 * columns are converted with a null encoding. One test writes a second, dictionary-encoded file.
 */
package org.apache.flink.formats.parquet.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.flink.core.fs.FileSystem;
import org.apache.flink.formats.parquet.ParquetInputFile;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.FieldReferenceExpression;
import org.apache.flink.table.expressions.NestedFieldReferenceExpression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.expressions.ValueLiteralExpression;
import org.apache.flink.table.functions.BuiltInFunctionDefinitions;
import org.apache.flink.table.functions.FunctionDefinition;
import org.apache.flink.table.types.DataType;
import org.apache.hadoop.fs.Path;
import org.apache.parquet.ParquetReadOptions;
import org.apache.parquet.column.ParquetProperties;
import org.apache.parquet.example.data.Group;
import org.apache.parquet.example.data.simple.SimpleGroupFactory;
import org.apache.parquet.filter2.compat.FilterCompat;
import org.apache.parquet.filter2.predicate.FilterApi;
import org.apache.parquet.filter2.predicate.FilterPredicate;
import org.apache.parquet.hadoop.ParquetFileReader;
import org.apache.parquet.hadoop.ParquetReader;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.example.ExampleParquetWriter;
import org.apache.parquet.hadoop.example.GroupReadSupport;
import org.apache.parquet.io.api.Binary;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.MessageTypeParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilterExpressionParserTest {

    /**
     * a is a required int32, b an optional string, d a nine-byte DECIMAL(20,2), t an int64
     * timestamp in microseconds not adjusted to UTC, and f an optional boolean.
     */
    private static final MessageType SCHEMA = MessageTypeParser.parseMessageType("message m {"
        + " required int32 a; optional binary b (STRING);"
        + " optional fixed_len_byte_array(9) d (DECIMAL(20,2)); optional int64 t (TIMESTAMP(MICROS,false));"
        + " optional boolean f; }");

    /**
     * The arguments are name, type, input index and field index; the field index matches the
     * column's position in SCHEMA.
     */
    private static final FieldReferenceExpression A = new FieldReferenceExpression("a", DataTypes.INT(), 0, 0);
    private static final FieldReferenceExpression B = new FieldReferenceExpression("b", DataTypes.STRING(), 0, 1);
    private static final FieldReferenceExpression D = new FieldReferenceExpression("d", DataTypes.DECIMAL(20, 2), 0, 2);
    private static final FieldReferenceExpression T = new FieldReferenceExpression("t", DataTypes.TIMESTAMP(6), 0, 3);
    private static final FieldReferenceExpression F = new FieldReferenceExpression("f", DataTypes.BOOLEAN(), 0, 4);

    @TempDir
    static File dir;
    static File file;

    /** Rows a = 1..6 (b null for a = 5, d = a * 0.50, t = a seconds, f = a is even but null for a = 1), written as two row groups of three rows. */
    @BeforeAll
    static void writeFile() throws IOException {
        file = new File(dir, "two-row-groups.parquet");
        SimpleGroupFactory groups = new SimpleGroupFactory(SCHEMA);
        // With a one-byte row-group size every size check closes the current group, and setting
        // both check intervals to three rows puts those checks after every third row. This gives
        // the groups {1, 2, 3} and {4, 5, 6}.
        try (ParquetWriter<Group> writer = ExampleParquetWriter.builder(new Path(file.toURI())).withType(SCHEMA)
            .withRowGroupSize(1).withMinRowCountForPageSizeCheck(3).withMaxRowCountForPageSizeCheck(3).build()) {
            for (int a = 1; a <= 6; a++) {
                // d is nine bytes with the long a * 50 at offset 1, read big-endian with scale 2.
                // For example, a = 3 gives unscaled 150, which is 1.50. t is a seconds in
                // microseconds, so a = 2 gives 2_000_000.
                Group row = groups.newGroup().append("a", a).append("t", a * 1_000_000L)
                    .append("d", Binary.fromConstantByteArray(ByteBuffer.allocate(9).putLong(1, a * 50L).array()));
                // f is left unset for a = 1, so that row is null there; other rows hold whether a
                // is even.
                if (a > 1) {
                    row.append("f", a % 2 == 0);
                }
                // b is left unset only for a = 5.
                writer.write(a == 5 ? row : row.append("b", "x" + a));
            }
        }
    }

    /**
     * An anonymous call with a BOOLEAN result, the form that filter push-down receives.
     */
    private static CallExpression call(FunctionDefinition function, ResolvedExpression... children) {
        return CallExpression.anonymous(function, Arrays.asList(children), DataTypes.BOOLEAN());
    }

    private static ValueLiteralExpression literal(Object value) {
        return new ValueLiteralExpression(value);
    }

    private static ParquetInputFile inputFile() throws IOException {
        org.apache.flink.core.fs.Path path = new org.apache.flink.core.fs.Path(file.toURI());
        // Each call opens a new stream on the local file, so every reader gets its own.
        return new ParquetInputFile(FileSystem.getLocalFileSystem().open(path), file.length());
    }

    private static EncodingDetails encoding() throws IOException {
        return EncodingDetails.of(inputFile(), true);
    }

    /**
     * Parsing one expression must give exactly one filter expression; the result may be null when
     * conversion finds no predicate.
     */
    private static FilterPredicate single(ResolvedExpression expression, EncodingDetails encoding) {
        List<FilterExpression> parsed = FilterExpressionParser.parse(Collections.singletonList(expression));
        assertEquals(1, parsed.size());
        return parsed.get(0).convert(encoding);
    }

    private static List<Integer> read(FilterPredicate predicate) throws IOException {
        return read(file, predicate);
    }

    /**
     * Reading with a filter both skips row groups and drops single records, so the list holds only
     * rows that pass both.
     */
    private static List<Integer> read(File file, FilterPredicate predicate) throws IOException {
        List<Integer> result = new ArrayList<>();
        try (ParquetReader<Group> reader = ParquetReader.builder(new GroupReadSupport(), new Path(file.toURI()))
            .withFilter(FilterCompat.get(predicate)).build()) {
            for (Group row = reader.read(); row != null; row = reader.read()) {
                result.add(row.getInteger("a", 0));
            }
        }
        return result;
    }

    @Test
    void pushesDownToParquetReader() throws IOException {
        // a > 3 AND NOT (b IS NULL): the first row group is skipped, a = 5 is dropped within the second.
        FilterPredicate predicate = single(call(BuiltInFunctionDefinitions.AND,
            call(BuiltInFunctionDefinitions.GREATER_THAN, A, literal(3)),
            call(BuiltInFunctionDefinitions.NOT, call(BuiltInFunctionDefinitions.IS_NULL, B))), encoding());

        // a > 3 leaves only the second group, and b IS NULL removes a = 5 within it.
        assertEquals(Arrays.asList(4, 6), read(predicate));
        ParquetReadOptions options = ParquetReadOptions.builder().withRecordFilter(FilterCompat.get(predicate)).build();
        try (ParquetFileReader reader = ParquetFileReader.open(inputFile(), options)) {
            // getFilteredRecordCount counts only the rows of the row groups left after filtering;
            // 3 is the second group alone, so the first was skipped whole.
            assertEquals(3, reader.getFilteredRecordCount());
        }
    }

    @Test
    void mirrorsTheOperatorWhenTheLiteralIsOnTheLeft() {
        // 3 < a must be turned into a > 3, and 3 >= a into a <= 3; FilterPredicate equality
        // compares operator, column and value.
        assertEquals(single(call(BuiltInFunctionDefinitions.GREATER_THAN, A, literal(3)), null),
            single(call(BuiltInFunctionDefinitions.LESS_THAN, literal(3), A), null));
        assertEquals(single(call(BuiltInFunctionDefinitions.LESS_THAN_OR_EQUAL, A, literal(3)), null),
            single(call(BuiltInFunctionDefinitions.GREATER_THAN_OR_EQUAL, literal(3), A), null));
    }

    @Test
    void orAndNotWithAnUnconvertibleSideGiveNoPredicate() {
        // With a null encoding the decimal side has no column and so no predicate.
        CallExpression decimal = call(BuiltInFunctionDefinitions.EQUALS, D, literal(new BigDecimal("1.5")));
        // An OR with one unconvertible side gives null rather than a predicate on a alone.
        assertNull(single(call(BuiltInFunctionDefinitions.OR, call(BuiltInFunctionDefinitions.GREATER_THAN, A, literal(3)), decimal), null));
        assertNull(single(call(BuiltInFunctionDefinitions.NOT, decimal), null));
    }

    @Test
    void nestedFieldResolvesByDotPath() {
        // The path s.c is joined with a dot and BIGINT gives a long column. With a null encoding
        // no file is read, so s.c need not exist in SCHEMA.
        NestedFieldReferenceExpression nested = new NestedFieldReferenceExpression(new String[] {"s", "c"}, new int[] {4, 0}, DataTypes.BIGINT());
        assertEquals(FilterApi.gt(FilterApi.longColumn("s.c"), 7L),
            single(call(BuiltInFunctionDefinitions.GREATER_THAN, nested, literal(7L)), null));
    }

    @Test
    void decimalAndTimestampNeedTheFileEncoding() throws IOException {
        FilterExpression decimal = FilterExpressionParser.parse(call(BuiltInFunctionDefinitions.EQUALS, D, literal(new BigDecimal("1.5"))));
        FilterExpression timestamp = FilterExpressionParser.parse(
            call(BuiltInFunctionDefinitions.EQUALS, T, literal(LocalDateTime.of(1970, 1, 1, 0, 0, 2))));
        for (FilterExpression expression : Arrays.asList(decimal, timestamp)) {
            assertTrue(expression.requiresEncodingDetails());
            // Without an encoding neither expression finds its physical column, so both give null.
            assertNull(expression.convert(null));
        }
        assertEquals(Collections.singletonList(3), read(decimal.convert(encoding())));
        assertEquals(Collections.singletonList(2), read(timestamp.convert(encoding())));
    }

    @Test
    void decimalEqualityKeepsADictionaryEncodedRowGroup() throws IOException {
        // Version 2 pages dictionary-encode the fixed-length decimal column, and the dictionary filter compares whole arrays.
        File dictionary = new File(dir, "dictionary.parquet");
        SimpleGroupFactory groups = new SimpleGroupFactory(SCHEMA);
        try (ParquetWriter<Group> writer = ExampleParquetWriter.builder(new Path(dictionary.toURI())).withType(SCHEMA)
            .withWriterVersion(ParquetProperties.WriterVersion.PARQUET_2_0).build()) {
            for (int a = 1; a <= 3; a++) {
                writer.write(groups.newGroup().append("a", a)
                    .append("d", Binary.fromConstantByteArray(ByteBuffer.allocate(9).putLong(1, a * 50L).array())));
            }
        }
        // Here the encoding is built from the schema alone, without opening the file.
        FilterPredicate predicate = single(call(BuiltInFunctionDefinitions.EQUALS, D, literal(new BigDecimal("1.5"))),
            EncodingDetails.of(SCHEMA, true));
        // Rows a = 1, 2 and 3 hold 0.50, 1.00 and 1.50, so only a = 3 should survive; the
        // dictionary filter must not skip the row group.
        assertEquals(Collections.singletonList(3), read(dictionary, predicate));
    }

    @Test
    void booleanTestsKeepSqlNullSemantics() throws IOException {
        // f is null for a = 1, true for even a.
        assertEquals(Arrays.asList(2, 4, 6), read(single(F, null)));
        // IS NOT TRUE keeps the false rows and the null row.
        assertEquals(Arrays.asList(1, 3, 5), read(single(call(BuiltInFunctionDefinitions.IS_NOT_TRUE, F), null)));
    }
}
