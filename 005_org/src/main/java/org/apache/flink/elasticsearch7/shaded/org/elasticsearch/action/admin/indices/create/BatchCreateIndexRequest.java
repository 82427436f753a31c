/*
 * Carries a request to create several indexes at once. For each index name it keeps settings,
 * type-to-JSON mappings, aliases and an active-shard wait count, plus one shared cause string.
 * Builders fill these maps one index at a time or from a single source document whose settings,
 * mappings and aliases objects are keyed by index name. Every source overload ends up in the
 * Map-based source method. The stream constructor reads fields in the same order writeTo writes
 * them, with extra legacy fields for older node versions. innerToXContent emits the same per-index
 * layout that the source method reads.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.indices.create;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.ElasticsearchGenerationException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.ElasticsearchParseException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.Version;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.ActionRequestValidationException;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.IndicesRequest;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.ValidateActions;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.indices.alias.Alias;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.admin.indices.mapping.put.PutMappingRequest;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.ActiveShardCount;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.IndicesOptions;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.support.master.AcknowledgedRequest;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.ParseField;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.Strings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.bytes.BytesArray;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.bytes.BytesReference;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.collect.MapBuilder;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamInput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.stream.StreamOutput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.settings.Settings;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.DeprecationHandler;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.LoggingDeprecationHandler;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.NamedXContentRegistry;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContent;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.ToXContentObject;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentBuilder;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentFactory;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentHelper;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentParser;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.xcontent.XContentType;

public class BatchCreateIndexRequest extends AcknowledgedRequest<BatchCreateIndexRequest> implements IndicesRequest, ToXContentObject {

    /**
     * Top-level keys recognised by source(Map, DeprecationHandler) and written by innerToXContent;
     * each names an object whose keys are index names.
     */
    public static final ParseField MAPPINGS = new ParseField("mappings");
    public static final ParseField SETTINGS = new ParseField("settings");
    public static final ParseField ALIASES = new ParseField("aliases");

    /**
     * Starts empty rather than null so that writeTo always has a string to write.
     */
    private String cause = "";

    /**
     * Stays null after the no-arg constructor until indexs(Set) is called; validate reports that
     * case, and indices() needs it to be set.
     */
    private Set<String> batchIndexs;

    /**
     * Maps index name to settings. A map passed to the constructor or to batchSettings replaces
     * this one outright, so later settings(...) calls write into the caller's map.
     */
    private Map<String, Settings> batchSettings = new HashMap();

    /**
     * Maps index name to a map of type name to mapping JSON text; it is final, so it is only ever
     * changed in place.
     */
    private final Map<String, Map<String, String>> batchMappings = new HashMap();

    /**
     * Maps index name to that index's aliases; like the mappings map it is final and filled in
     * place.
     */
    private final Map<String, Set<Alias>> batchAliases = new HashMap();

    /**
     * Maps index name to the active shard count to wait for; it can be replaced whole through
     * waitForActiveShards(Map).
     */
    private Map<String, ActiveShardCount> batchWaitForActiveShards = new HashMap();

    /**
     * Leaves the index set null, so indexs(Set) must be called before the request validates.
     */
    public BatchCreateIndexRequest() { }

    public BatchCreateIndexRequest(Set<String> indexs) {
        this(indexs, null);
    }

    /**
     * Seeds every listed index with empty settings, no mappings, no aliases and the default wait
     * count, then keeps the caller's set object itself as the index set.
     */
    public BatchCreateIndexRequest(Set<String> batchIndexs, Map<String, Settings> settings) {
        batchIndexs.forEach(index -> {
            batchSettings.put(index, Settings.Builder.EMPTY_SETTINGS);
            batchMappings.put(index, new HashMap<>());
            batchAliases.put(index, new HashSet<>());
            batchWaitForActiveShards.put(index, ActiveShardCount.DEFAULT);
        });
        // A non-null settings map replaces all the seeded entries at once, so an index missing
        // from it has no settings entry at all; for example, indexes {a, b} with settings {a: s}
        // leave only a.
        if (null != settings) {
            batchSettings = settings;
        }
        this.batchIndexs = batchIndexs;
    }

    /**
     * Reads fields in the order writeTo writes them; a change here must be mirrored there, or
     * every later field is read from the wrong position.
     */
    public BatchCreateIndexRequest(StreamInput in) throws IOException {
        super(in);
        cause = in.readString();
        batchIndexs = readBatchIndexsFromStream(in);
        batchSettings = readBatchSettingsFromStream(in);
        readBatchMappingsFromStream(in);
        // Older nodes send a custom-metadata count, which must be zero because this request holds
        // no custom data.
        if (in.getVersion().before(Version.V_6_5_0)) {
            // custom has been removed
            int customSize = in.readVInt();
            assert customSize == 0 : "unexpected custom metadata when none is supported";
            if (customSize > 0) {
                throw new IllegalStateException("unexpected custom metadata when none is supported");
            }
        }
        readBatchAliasesFromStream(in);
        // This read keeps the stream aligned, since older nodes send one extra boolean between the
        // aliases and the wait counts.
        if (in.getVersion().before(Version.V_7_0_0)) {
            in.readBoolean(); // legacy flag, value ignored
        }
        // Entries go into the map built by the field initializer, keyed by index name as writeTo
        // sent them.
        int batchWaitForActiveShardsSzie = in.readVInt();
        for (int i = 0; i < batchWaitForActiveShardsSzie; i++) {
            String index = in.readString();
            batchWaitForActiveShards.put(index, ActiveShardCount.readFrom(in));
        }
    }

    /**
     * The wire format is a count followed by that many index names; duplicate names collapse in
     * the set.
     */
    private Set<String> readBatchIndexsFromStream(StreamInput in) throws IOException {
        int size = in.readVInt();
        Set<String> batchIndexs = new HashSet<String>();
        for (int i = 0; i <  size; i++) {
            String index = in.readString();
            batchIndexs.add(index);
        }
        return batchIndexs;
    }

    /**
     * Reads a count followed by pairs of index name and settings; a repeated index name keeps the
     * last settings read.
     */
    private Map<String, Settings> readBatchSettingsFromStream(StreamInput in) throws IOException {
        int size = in.readVInt();
        Map<String, Settings> batchSettings = new HashMap<String, Settings>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            Settings settings = Settings.readSettingsFromStream(in);
            batchSettings.put(key, settings);
        }
        return batchSettings;
    }

    /**
     * Each index entry is a count of type/source pairs. getOrDefault merges into an existing map,
     * so an index name seen twice keeps types from both entries, and a repeated type keeps the
     * later source.
     */
    private void readBatchMappingsFromStream(StreamInput in) throws IOException {
        int batchMappingsSize = in.readVInt();
        for (int t = 0; t < batchMappingsSize; t++) {
            String index = in.readString();
            int size = in.readVInt();
            Map<String, String> mappings = batchMappings.getOrDefault(index, new HashMap<>());
            for (int i = 0; i < size; i++) {
                final String type = in.readString();
                String source = in.readString();
                if (in.getVersion().before(Version.V_6_0_0_alpha1)) {
                    // we do not know the format from earlier versions so convert if necessary
                    source = XContentHelper.convertToJson(new BytesArray(source), false, false, XContentFactory.xContentType(source));
                }
                mappings.put(type, source);
            }
            batchMappings.put(index, mappings);
        }
    }

    /**
     * Same layout as the mappings: index name, alias count, then each alias. A repeated index name
     * adds to the set already gathered.
     */
    private void readBatchAliasesFromStream(StreamInput in) throws IOException {
        int batchAliasesSize = in.readVInt();
        for (int t = 0; t < batchAliasesSize; t++) {
            String index = in.readString();
            Set<Alias> aliases = batchAliases.getOrDefault(index, new HashSet<>());
            int aliasesSize = in.readVInt();
            for (int i = 0; i < aliasesSize; i++) {
                aliases.add(new Alias(in));
            }
            batchAliases.put(index, aliases);
        }
    }

    @Override
    public ActionRequestValidationException validate() {
        ActionRequestValidationException validationException = null;
        if (batchIndexs == null) {
            validationException = ValidateActions.addValidationError("indexs is missing", validationException);
        }
        return validationException;
    }

    @Override
    public String[] indices() {
        return batchIndexs.toArray(new String[0]);
    }

    @Override
    public IndicesOptions indicesOptions() {
        return IndicesOptions.strictSingleIndexNoExpandForbidClosed();
    }

    public Set<String> batchIndexs() {
        return batchIndexs;
    }

    /**
     * Joins names with commas in set iteration order, so {a, b} gives "a,b" or "b,a"; an empty set
     * gives an empty string.
     */
    public String indexs() {
        return String.join(",", batchIndexs);
    }

    /**
     * Replaces the index set and resets each listed index's settings, mappings, aliases and wait
     * count to defaults, dropping anything set earlier for those names. Entries for indexes
     * outside the new set are kept.
     */
    public BatchCreateIndexRequest indexs(Set<String> indexs) {
        this.batchIndexs = indexs;
        indexs.forEach(item -> {
            batchSettings.put(item, Settings.Builder.EMPTY_SETTINGS);
            batchMappings.put(item, new HashMap<>());
            batchAliases.put(item, new HashSet<>());
            batchWaitForActiveShards.put(item, ActiveShardCount.DEFAULT);
        });
        return this;
    }

    /**
     * Returns the live map, so the settings(...) overloads below and any caller writing to it
     * change this request.
     */
    public Map<String, Settings> settings() {
        return batchSettings;
    }

    public String cause() {
        return cause;
    }

    /**
     * Each settings overload replaces, rather than merges with, any settings already held for the
     * index.
     */
    public BatchCreateIndexRequest settings(String index, Settings.Builder settings) {
        settings().put(index, settings.build());
        return this;
    }

    public BatchCreateIndexRequest settings(String index, Settings settings) {
        settings().put(index, settings);
        return this;
    }

    /**
     * Builds Settings from a possibly nested map, which is the form source(Map,
     * DeprecationHandler) passes for each index.
     */
    public BatchCreateIndexRequest settings(String index, Map<String, ?> source) {
        settings().put(index, Settings.builder().loadFromMap(source).build());
        return this;
    }

    /**
     * Swaps in the caller's map as it is; the indexes in it need not match batchIndexs.
     */
    public BatchCreateIndexRequest batchSettings(Map<String, Settings> settings) {
        this.batchSettings = settings;
        return this;
    }

    /**
     * The source text is parsed with the given content type and stored as JSON through the Map
     * overload.
     */
    public BatchCreateIndexRequest mapping(String index, String type, String source, XContentType xContentType) {
        return mapping(index, type, new BytesArray(source), xContentType);
    }

    /**
     * A null content type fails here with a NullPointerException before any parsing; the parsed
     * map then goes through the duplicate check and the type wrapping in the Map overload.
     */
    private BatchCreateIndexRequest mapping(String index, String type, BytesReference source, XContentType xContentType) {
        Objects.requireNonNull(xContentType);
        Map<String, Object> mappingAsMap = XContentHelper.convertToMap(source, false, xContentType).v2();
        return mapping(index, type, mappingAsMap);
    }

    public BatchCreateIndexRequest cause(String cause) {
        this.cause = cause;
        return this;
    }

    /**
     * Takes both the bytes and the content type from the builder itself.
     */
    public BatchCreateIndexRequest mapping(String index, String type, XContentBuilder source) {
        return mapping(index, type, BytesReference.bytes(source), source.contentType());
    }

    /**
     * Fails if the index already has a mapping for this type, and creates the index's mapping map
     * on first use; the result is stored as JSON text.
     */
    public BatchCreateIndexRequest mapping(String index, String type, Map<String, ?> source) {
        Map<String, String> mappings = Optional.ofNullable(batchMappings.get(index)).orElse(new HashMap<>());
        if (mappings.containsKey(type)) {
            throw new IllegalStateException("mappings for type \"" + type + "\" were already defined");
        }

        // wrap it in a type map if its not
        if (source.size() != 1 || !source.containsKey(type)) {
            source = MapBuilder.<String, Object>newMapBuilder().put(type, source).map();
        }

        try {
            // Rendering with a JSON builder is what lets innerToXContent copy the stored string
            // back out as raw JSON.
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.map(source);
            mappings.put(type, Strings.toString(builder));
            batchMappings.put(index, mappings);
            return this;
        } catch (IOException e) {
            throw new ElasticsearchGenerationException("Failed to generate [" + source + "]", e);
        }
    }

    /**
     * Builds a mapping map for the type from the simplified definition with PutMappingRequest,
     * then stores it through the Map overload.
     */
    public BatchCreateIndexRequest mapping(String index, String type, Object... source) {
        mapping(index, type, PutMappingRequest.buildFromSimplifiedDef(type, source));
        return this;
    }

    /**
     * Clears every mapping held for the index, so the next mapping call for a type already defined
     * does not trip the duplicate check.
     */
    public BatchCreateIndexRequest initMapping(String index) {
        batchMappings.put(index, new HashMap<>());
        return this;
    }

    /**
     * Renders the map to JSON and parses it again through the BytesReference overload, so every
     * aliases overload shares one parser.
     */
    public BatchCreateIndexRequest aliases(String index, Map<String, ?> source) {
        try {
            XContentBuilder builder = XContentFactory.jsonBuilder();
            builder.map(source);
            return aliases(index, BytesReference.bytes(builder));
        } catch (IOException e) {
            throw new ElasticsearchGenerationException("Failed to generate [" + source + "]", e);
        }
    }

    public BatchCreateIndexRequest aliases(String index, XContentBuilder source) {
        return aliases(index, BytesReference.bytes(source));
    }

    public BatchCreateIndexRequest aliases(String index, String source) {
        return aliases(index, new BytesArray(source));
    }

    /**
     * Expects an object whose keys are alias names, such as {a1: {}, a2: {routing: r}}. Each alias
     * is added to the index through alias(), and aliases already held for the index are kept.
     */
    public BatchCreateIndexRequest aliases(String index, BytesReference source) {
        try (XContentParser parser = XContentHelper
                .createParser(NamedXContentRegistry.EMPTY, LoggingDeprecationHandler.INSTANCE, source)) {
            // move to the first alias
            parser.nextToken();
            // Each pass leaves the parser on an alias name for Alias.fromXContent to read that
            // alias; the closing brace of the outer object ends the loop.
            while ((parser.nextToken()) != XContentParser.Token.END_OBJECT) {
                alias(index, Alias.fromXContent(parser));
            }
            return this;
        } catch(IOException e) {
            // Any read failure is rethrown as a parse exception, and try-with-resources closes the
            // parser in every case.
            throw new ElasticsearchParseException("Failed to parse aliases", e);
        }
    }

    /**
     * Creates the index's alias set on first use; because it is a set, an alias equal to one
     * already present is not added twice.
     */
    public BatchCreateIndexRequest alias(String index, Alias alias) {
        Set<Alias> aliases = Optional.ofNullable(batchAliases.get(index)).orElse(new HashSet<>());
        aliases.add(alias);
        batchAliases.put(index, aliases);
        return this;
    }

    /**
     * Drops the index's aliases so that a source document replaces them instead of adding to them.
     */
    private void initAliases(String index) {
        batchAliases.put(index, new HashSet<>());
    }

    public BatchCreateIndexRequest source(String source, XContentType xContentType) {
        return source(new BytesArray(source), xContentType);
    }

    public BatchCreateIndexRequest source(XContentBuilder source) {
        return source(BytesReference.bytes(source), source.contentType());
    }

    public BatchCreateIndexRequest source(byte[] source, XContentType xContentType) {
        return source(source, 0, source.length, xContentType);
    }

    public BatchCreateIndexRequest source(byte[] source, int offset, int length, XContentType xContentType) {
        return source(new BytesArray(source, offset, length), xContentType);
    }

    /**
     * A null content type fails before parsing; the parsed map then goes through the Map overload
     * with a logging deprecation handler.
     */
    public BatchCreateIndexRequest source(BytesReference source, XContentType xContentType) {
        Objects.requireNonNull(xContentType);
        source(XContentHelper.convertToMap(source, false, xContentType).v2(), LoggingDeprecationHandler.INSTANCE);
        return this;
    }

    @SuppressWarnings("unchecked")
    public BatchCreateIndexRequest source(Map<String, ?> source, DeprecationHandler deprecationHandler) {
        for (Map.Entry<String, ?> entry : source.entrySet()) {
            String name = entry.getKey();
            if (SETTINGS.match(name, deprecationHandler)) {
                // Only settings is type-checked this way; a non-object under mappings or aliases
                // fails on the cast with a ClassCastException instead.
                if (!(entry.getValue() instanceof Map)) {
                    throw new ElasticsearchParseException("key [settings] must be an object");
                }
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                for (Map.Entry<String, Object> indexValueEntry : value.entrySet()) {
                    String index = indexValueEntry.getKey();
                    // Each index's settings replace whatever was held for it.
                    settings(index, (Map<String, Object>) indexValueEntry.getValue());
                }
            } else if (MAPPINGS.match(name, deprecationHandler)) {
                Map<String, Object> mappings = (Map<String, Object>) entry.getValue();
                for (Map.Entry<String, Object> indexValueEntry : mappings.entrySet()) {
                    String index = indexValueEntry.getKey();
                    // Clearing first makes the document's mappings for this index replace earlier
                    // ones rather than clash with them in the duplicate-type check.
                    initMapping(index);
                    Map<String, Object> value = (Map<String, Object>) indexValueEntry.getValue();
                    for (Map.Entry<String, Object> typeEntry : value.entrySet()) {
                        mapping(index, typeEntry.getKey(), (Map<String, Object>) typeEntry.getValue());
                    }
                }
            } else if (ALIASES.match(name, deprecationHandler)) {
                Map<String, Object> aliases = (Map<String, Object>) entry.getValue();
                for (Map.Entry<String, Object> indexValueEntry : aliases.entrySet()) {
                    String index = indexValueEntry.getKey();
                    // Aliases follow the same rule: the document's aliases for an index replace
                    // any held before.
                    initAliases(index);
                    aliases(index, (Map<String, Object>) indexValueEntry.getValue());
                }
            }
        }
        return this;
    }

    /**
     * This getter and the two below return the live maps, so callers can read or change the
     * request's state directly.
     */
    public Map<String, Map<String, String>> mappings() {
        return this.batchMappings;
    }

    public Map<String, Set<Alias>> aliases() {
        return this.batchAliases;
    }

    public Map<String, ActiveShardCount> waitForActiveShards() {
        return batchWaitForActiveShards;
    }

    /**
     * Replaces the whole map; indexes left out of it are written with no wait count.
     */
    public BatchCreateIndexRequest waitForActiveShards(Map<String, ActiveShardCount> waitForActiveShards) {
        this.batchWaitForActiveShards = waitForActiveShards;
        return this;
    }

    /**
     * Adds or overwrites one index's count in the current map; passing that same map back to the
     * setter changes nothing further.
     */
    public BatchCreateIndexRequest waitForActiveShards(String index, int waitForActiveShards) {
        batchWaitForActiveShards.put(index, ActiveShardCount.from(waitForActiveShards));
        return waitForActiveShards(batchWaitForActiveShards);
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        super.writeTo(out);
        out.writeString(cause);
        writeBatchIndexsToStream(batchIndexs, out);
        writeBatchSettingsToStream(batchSettings, out);
        writeBatchMappingsToStream(batchMappings, out);
        if (out.getVersion().before(Version.V_6_5_0)) {
            // custom has been removed
            out.writeVInt(0);
        }
        writeBatchAliasesToStream(batchAliases, out);
        if (out.getVersion().before(Version.V_7_0_0)) {
            out.writeBoolean(true); // legacy flag expected by older versions
        }
        out.writeVInt(batchWaitForActiveShards.size());
        for (Map.Entry<String, ActiveShardCount> entry : batchWaitForActiveShards.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeTo(out);
        }
    }

    /**
     * Writes the index count, then for each index its name, alias count and aliases, which is the
     * layout readBatchAliasesFromStream expects.
     */
    private void writeBatchAliasesToStream(Map<String, Set<Alias>> batchAliases, StreamOutput out) throws IOException {
        out.writeVInt(batchAliases.size());
        for (Map.Entry<String, Set<Alias>> entry : batchAliases.entrySet()) {
            out.writeString(entry.getKey());
            Set<Alias> aliases = entry.getValue();
            out.writeVInt(aliases.size());
            for (Alias alias : aliases) {
                alias.writeTo(out);
            }
        }
    }

    /**
     * Writes the index count, then for each index its name, type count and type/JSON pairs, as
     * readBatchMappingsFromStream reads them.
     */
    private void writeBatchMappingsToStream(Map<String, Map<String, String>> batchMappings, StreamOutput out) throws IOException {
        out.writeVInt(batchMappings.size());
        for (Map.Entry<String, Map<String, String>> indexMappingEntry : batchMappings.entrySet()) {
            out.writeString(indexMappingEntry.getKey());
            Map<String, String> mappings = indexMappingEntry.getValue();
            out.writeVInt(mappings.size());
            for (Map.Entry<String, String> entry : mappings.entrySet()) {
                out.writeString(entry.getKey());
                out.writeString(entry.getValue());
            }
        }
    }

    /**
     * Writes a count, then the names in set iteration order.
     */
    private void writeBatchIndexsToStream(Set<String> batchIndexs, StreamOutput out) throws IOException{
        int size = batchIndexs.size();
        out.writeVInt(size);
        for (String index : batchIndexs) {
            out.writeString(index);
        }
    }

    /**
     * Writes a count, then index name and settings pairs, as readBatchSettingsFromStream reads
     * them.
     */
    private void writeBatchSettingsToStream(Map<String, Settings> batchSettings, StreamOutput out) throws IOException{
        Set<Map.Entry<String, Settings>> entries = batchSettings.entrySet();
        out.writeVInt(entries.size());
        for (Map.Entry<String, Settings> entry : entries) {
            out.writeString(entry.getKey());
            Settings.writeSettingsToStream(entry.getValue(), out);
        }
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
        builder.startObject();
        {
            innerToXContent(builder, params);
        }
        builder.endObject();
        return builder;
    }

    /**
     * Writes settings, mappings and aliases as objects keyed by index name; the caller supplies
     * the enclosing object.
     */
    public XContentBuilder innerToXContent(XContentBuilder builder, ToXContent.Params params) throws IOException {
        builder.startObject(SETTINGS.getPreferredName());
        for (Map.Entry<String, Settings> settingsEntry : batchSettings.entrySet()) {
            builder.startObject(settingsEntry.getKey());
            settingsEntry.getValue().toXContent(builder, params);
            builder.endObject();
        }
        builder.endObject();

        builder.startObject(MAPPINGS.getPreferredName());
        for (Map.Entry<String, Map<String, String>> mappingsEntry : batchMappings.entrySet()) {
            builder.startObject(mappingsEntry.getKey());
            Map<String, String> value = mappingsEntry.getValue();
            for (Map.Entry<String, String> entry : value.entrySet()) {
                // Stored mappings are JSON text already keyed by type, so they are copied in raw:
                // type _doc yields _doc: {_doc: {...}}, which the Map-based mapping keeps
                // unwrapped when it is read back.
                InputStream stream = new BytesArray(entry.getValue()).streamInput();
                builder.rawField(entry.getKey(), stream, XContentType.JSON);
            }
            builder.endObject();
        }
        builder.endObject();

        builder.startObject(ALIASES.getPreferredName());
        for (Map.Entry<String, Set<Alias>> aliasesEntry : batchAliases.entrySet()) {
            builder.startObject(aliasesEntry.getKey());
            Set<Alias> value = aliasesEntry.getValue();
            for (Alias alias : value) {
                // Alias.toXContent writes each alias inside the index's object.
                alias.toXContent(builder, params);
            }
            builder.endObject();
        }
        builder.endObject();
        return builder;
    }
}
