package com.alibaba.ververica.connectors.common.util;

import org.apache.flink.table.factories.DynamicTableFactory;
import org.apache.flink.table.factories.Factory;
import org.apache.flink.table.factories.FactoryUtil;

/** Helpers for the context a table factory is handed. */
public class ContextUtil {

    /** The same context, with the table's option keys in the case the factory declares them. */
    public static DynamicTableFactory.Context normalizeContext(
            Factory factory, DynamicTableFactory.Context context) {
        return new FactoryUtil.DefaultDynamicTableContext(
                context.getObjectIdentifier(),
                context.getCatalogTable().copy(FactoryOptionUtil.normalizeOptionCaseAsFactory(
                        factory, context.getCatalogTable().getOptions())),
                context.getEnrichmentOptions(),
                context.getConfiguration(),
                context.getClassLoader(),
                context.isTemporary());
    }

    private ContextUtil() {}
}
