/*
 * Creates the catalog for the identifier "odps". It normalizes option-key case, checks the result
 * against the required and optional option sets through Flink's CatalogFactoryHelper, fills in a
 * "default" project when none is given, and then builds an OdpsCatalog from the catalog name, the
 * validated options and the session configuration.
 */
package com.alibaba.ververica.connectors.odps.catalog;

import com.alibaba.ververica.connectors.common.util.FactoryOptionUtil;
import com.alibaba.ververica.connectors.odps.OdpsOptions;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.catalog.Catalog;
import org.apache.flink.table.factories.CatalogFactory;
import org.apache.flink.table.factories.FactoryUtil;

public class OdpsCatalogFactory implements CatalogFactory {
	public static final String IDENTIFIER = "odps";

	@Override
	public String factoryIdentifier() {
		return IDENTIFIER;
	}

	@Override
	public Catalog createCatalog(Context context) {
		final Map<String, String> options =
				FactoryOptionUtil.normalizeOptionCaseAsFactory(this, context.getOptions());
		// The helper is built from a context carrying the normalized map instead of the raw
		// options, so validation sees the same keys the catalog reads.
		final Context normalizedContext =
				new FactoryUtil.DefaultCatalogContext(
						context.getName(),
						options,
						context.getConfiguration(),
						context.getClassLoader());
		final FactoryUtil.CatalogFactoryHelper helper =
				FactoryUtil.createCatalogFactoryHelper(this, normalizedContext);

		// Throws when the endpoint is missing or when an option outside the two declared sets is
		// present.
		helper.validate();
		final Configuration config = (Configuration) helper.getOptions();

		// PROJECT_NAME has no default, so null means unset; filling it here ensures OdpsCatalog
		// always receives a project.
		if (config.get(OdpsOptions.PROJECT_NAME) == null) {
			config.set(OdpsOptions.PROJECT_NAME, "default");
		}
		return new OdpsCatalog(context.getName(), config, context.getConfiguration());
	}

	@Override
	public Set<ConfigOption<?>> requiredOptions() {
		final Set<ConfigOption<?>> options = new HashSet<>();
		options.add(OdpsOptions.END_POINT);
		return options;
	}

	@Override
	public Set<ConfigOption<?>> optionalOptions() {
		final Set<ConfigOption<?>> options = new HashSet<>();
		options.add(OdpsOptions.ACCESS_ID);
		options.add(OdpsOptions.ACCESS_KEY);
		options.add(OdpsOptions.AKLESS_TOKEN_PATH);
		options.add(OdpsOptions.AKLESS_NAMESPACE);
		options.add(OdpsOptions.PROJECT_NAME);
		options.add(OdpsOptions.USER_ACCOUNT);
		options.add(OdpsOptions.CATALOG_SCHEMA_ENABLED);
		return options;
	}
}
