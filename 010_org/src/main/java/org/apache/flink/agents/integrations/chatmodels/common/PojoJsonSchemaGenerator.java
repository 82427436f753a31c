/*
 * Builds Draft 2020-12 JSON Schemas for Java classes with the victools generator, starting from
 * the plain JSON preset plus any caller options. Every public entry point goes through the shared
 * configure step. That step applies the options, runs an optional hook, registers the enum
 * definition provider and the Jackson enum module, orders fields before methods, and installs the
 * rule for which fields are required. The two generate variants differ only in that rule.
 * reachesAny runs the same configuration only to record whether generation meets a target type,
 * and discards the schema.
 */
package org.apache.flink.agents.integrations.chatmodels.common;

import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.github.victools.jsonschema.generator.CustomDefinition;
import com.github.victools.jsonschema.generator.FieldScope;
import com.github.victools.jsonschema.generator.Option;
import com.github.victools.jsonschema.generator.OptionPreset;
import com.github.victools.jsonschema.generator.SchemaGenerationContext;
import com.github.victools.jsonschema.generator.SchemaGenerator;
import com.github.victools.jsonschema.generator.SchemaGeneratorConfigBuilder;
import com.github.victools.jsonschema.generator.SchemaKeyword;
import com.github.victools.jsonschema.generator.SchemaVersion;
import com.github.victools.jsonschema.generator.impl.PropertySortUtils;
import com.github.victools.jsonschema.module.jackson.JacksonModule;
import com.github.victools.jsonschema.module.jackson.JacksonOption;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Generates Draft 2020-12 JSON Schemas for POJO types.
 *
 * <p>This utility is shared by chat model integrations that need a JSON Schema for structured
 * output.
 */
public final class PojoJsonSchemaGenerator {

    /**
     * Default mapper shared by all calls and never reconfigured, so enum constants serialize as
     * Jackson would by default, including any value or property annotations on them.
     */
    private static final ObjectMapper ENUM_VALUE_MAPPER = new ObjectMapper();

    private PojoJsonSchemaGenerator() {}

    /**
     * Required rule: a field whose declared raw type is java.util.Optional is left out of
     * "required", and every other field is listed. For example, a field Optional<String> nick
     * stays optional.
     */
    public static ObjectNode generate(Class<?> type, Option... options) {
        return generate(
                type,
                field -> !Optional.class.equals(field.getRawMember().getType()),
                options);
    }

    /**
     * The rule accepts every field, so Optional fields are listed as required too.
     */
    public static ObjectNode generateAllRequired(Class<?> type, Option... options) {
        return generate(type, field -> true, options);
    }

    /**
     * Returns true if building the schema for type visits any type that is an instance of one of
     * the targets. An empty targets collection always gives false.
     */
    public static boolean reachesAny(
            Class<?> type, Collection<Class<?>> targets, Option... options) {
        // A mutable holder is needed because the lambda cannot assign a local variable.
        AtomicBoolean reached = new AtomicBoolean();
        SchemaGeneratorConfigBuilder builder =
                configure(
                        field -> true,
                        generatorBuilder ->
                                generatorBuilder
                                        .forTypesInGeneral()
                                        .withCustomDefinitionProvider(
                                                (javaType, context) -> {
                                                    if (targets.stream()
                                                            .anyMatch(javaType::isInstanceOf)) {
                                                        reached.set(true);
                                                    }
                                                    // Returning null leaves the definition to later
                                                    // providers and the default, so generation continues
                                                    // into nested types.
                                                    return null;
                                                }),
                        options);
        // Run only for its side effect on reached; the schema is dropped.
        new SchemaGenerator(builder.build()).generateSchema(type);
        return reached.get();
    }

    private static ObjectNode generate(
            Class<?> type, Predicate<FieldScope> requiredCheck, Option... options) {
        return new SchemaGenerator(configure(requiredCheck, options).build()).generateSchema(type);
    }

    private static SchemaGeneratorConfigBuilder configure(
            Predicate<FieldScope> requiredCheck, Option... options) {
        return configure(requiredCheck, generatorBuilder -> {}, options);
    }

    /**
     * beforeEnums lets a caller add settings that precede the enum provider.
     */
    private static SchemaGeneratorConfigBuilder configure(
            Predicate<FieldScope> requiredCheck,
            Consumer<SchemaGeneratorConfigBuilder> beforeEnums,
            Option... options) {
        SchemaGeneratorConfigBuilder builder =
                new SchemaGeneratorConfigBuilder(
                        SchemaVersion.DRAFT_2020_12, OptionPreset.PLAIN_JSON);
        for (Option option : options) {
            builder.with(option);
        }
        // The hook runs before enumDefinition is registered, so a provider added here is asked
        // first for every type, enums included.
        beforeEnums.accept(builder);
        builder.forTypesInGeneral()
                .withCustomDefinitionProvider(PojoJsonSchemaGenerator::enumDefinition);
        // Registered after enumDefinition, so its enum flattening applies to the enums that
        // enumDefinition passes back with null.
        builder.with(
                new JacksonModule(
                        JacksonOption.FLATTENED_ENUMS_FROM_JSONPROPERTY,
                        JacksonOption.FLATTENED_ENUMS_FROM_JSONVALUE));
        builder.forTypesInGeneral()
                .withPropertySorter(PropertySortUtils.SORT_PROPERTIES_FIELDS_BEFORE_METHODS);
        // The predicate decides, field by field, which properties appear in the "required" array.
        builder.forFields().withRequiredCheck(requiredCheck);
        return builder;
    }

    /**
     * Builds an inline Draft 2020-12 enum definition from Jackson-serialized enum constants.
     *
     * <p>The definition declares the {@code type} of the serialized values, followed by a {@code
     * const} for a single constant or an {@code enum} for several.
     *
     * <p>Non-enum types, empty enums, constants that Jackson fails to serialize and constants that
     * serialize to a container node are passed back to the default definition by returning {@code
     * null}. Non-finite floating point values are written as JSON strings.
     */
    private static CustomDefinition enumDefinition(
            ResolvedType javaType, SchemaGenerationContext context) {
        Class<?> enumType = javaType.getErasedType();
        if (!enumType.isEnum()) {
            return null;
        }

        // Non-null here because the enum check above passed.
        Object[] constants = enumType.getEnumConstants();
        if (constants.length == 0) {
            return null;
        }

        ArrayNode values = context.getGeneratorConfig().createArrayNode();
        // Keeps each JSON type name once, in the order it is first seen.
        Set<String> types = new LinkedHashSet<>();
        for (Object constant : constants) {
            JsonNode value;
            try {
                // Serializes the constant the same way Jackson writes it at runtime, so the schema
                // lists the wire values and not the Java names.
                value = ENUM_VALUE_MAPPER.valueToTree(constant);
            } catch (IllegalArgumentException e) {
                return null;
            }
            if (value.isContainerNode()) {
                return null;
            }
            // JSON has no literal for NaN or infinity. A constant serializing to Double.NaN
            // becomes the text "NaN" and is then typed "string".
            if ((value.isFloat() || value.isDouble()) && !Double.isFinite(value.doubleValue())) {
                value = TextNode.valueOf(value.asText());
            }
            values.add(value);

            // Typed from the value after any replacement above.
            types.add(jsonType(value, context));
        }

        ObjectNode definition = context.getGeneratorConfig().createObjectNode();
        // Mixed serializations give an array of types. Constants serializing to "a" and 1 give
        // ["string", "integer"].
        if (types.size() == 1) {
            definition.put(
                    context.getKeyword(SchemaKeyword.TAG_TYPE), types.iterator().next());
        } else {
            ArrayNode typeArray = definition.putArray(context.getKeyword(SchemaKeyword.TAG_TYPE));
            types.forEach(typeArray::add);
        }
        // A single constant uses const with that one value; several use enum with all values in
        // declaration order.
        if (values.size() == 1) {
            definition.set(context.getKeyword(SchemaKeyword.TAG_CONST), values.get(0));
        } else {
            definition.set(context.getKeyword(SchemaKeyword.TAG_ENUM), values);
        }
        return new CustomDefinition(definition);
    }

    /**
     * Integral numbers are tested before general numbers because they match both. A long maps to
     * "integer" and a decimal to "number". Text, and any other node type not tested here, maps to
     * "string".
     */
    private static String jsonType(JsonNode value, SchemaGenerationContext context) {
        if (value.isIntegralNumber()) {
            return context.getKeyword(SchemaKeyword.TAG_TYPE_INTEGER);
        }
        if (value.isNumber()) {
            return context.getKeyword(SchemaKeyword.TAG_TYPE_NUMBER);
        }
        if (value.isBoolean()) {
            return context.getKeyword(SchemaKeyword.TAG_TYPE_BOOLEAN);
        }
        if (value.isNull()) {
            return context.getKeyword(SchemaKeyword.TAG_TYPE_NULL);
        }
        return context.getKeyword(SchemaKeyword.TAG_TYPE_STRING);
    }
}
