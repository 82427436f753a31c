/*
 * Checks that FactoryUtil finds a PatternProcessorDiscovererTableFactory by identifier through
 * service loading, and that the factory hands its configuration to the discoverer it creates.
 * TestDiscovererFactory answers to "test", declares no options, and returns a TestDiscoverer that
 * keeps the configuration object so the test can compare identity. A second test shows that an
 * unknown identifier raises a ValidationException whose message names it.
 */
package org.apache.flink.table.factories;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Set;

import org.apache.flink.cep.dynamic.processor.PatternProcessorDiscoverer;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.data.RowData;
import org.junit.jupiter.api.Test;

class PatternProcessorDiscovererTableFactoryTest {

    /** Test-only implementation, registered in META-INF/services/org.apache.flink.table.factories.Factory. */
    public static class TestDiscovererFactory implements PatternProcessorDiscovererTableFactory {

        @Override
        public String factoryIdentifier() {
            // discoverFactory matches on this string, so it must equal the "test" the first test
            // asks for.
            return "test";
        }

        @Override
        public Set<ConfigOption<?>> requiredOptions() {
            return Collections.emptySet();
        }

        @Override
        public Set<ConfigOption<?>> optionalOptions() {
            return Collections.emptySet();
        }

        @Override
        public PatternProcessorDiscoverer<RowData> createPatternProcessorDiscoverer(
                ClassLoader userCodeClassLoader, Configuration configuration) {
            // The class loader is not used; the discoverer gets the configuration object itself.
            return new TestDiscoverer(configuration);
        }
    }

    /** The discoverer the test factory returns; it keeps the configuration it was made with. */
    static class TestDiscoverer implements PatternProcessorDiscoverer<RowData> {
        /**
         * Kept as the same reference the factory received, so assertSame can prove the
         * configuration was passed through rather than rebuilt.
         */
        final Configuration configuration;

        TestDiscoverer(Configuration configuration) {
            this.configuration = configuration;
        }
    }

    @Test
    void discoversFactoryByIdentifierAndCreatesDiscoverer() throws Exception {
        ClassLoader cl = getClass().getClassLoader();
        // Discovery depends on the services-file entry named above; without it this lookup would
        // fail the same way as an unknown identifier.
        PatternProcessorDiscovererTableFactory factory =
                FactoryUtil.discoverFactory(cl, PatternProcessorDiscovererTableFactory.class, "test");
        assertInstanceOf(TestDiscovererFactory.class, factory);
        Configuration conf = new Configuration();
        // The factory never reads this key; it only makes the configuration distinct from an empty
        // one.
        conf.setString("discoverer.interval", "5 s");
        PatternProcessorDiscoverer<RowData> discoverer = factory.createPatternProcessorDiscoverer(cl, conf);
        // assertInstanceOf returns its argument cast to TestDiscoverer, which gives access to the
        // stored configuration.
        assertSame(conf, assertInstanceOf(TestDiscoverer.class, discoverer).configuration);
    }

    @Test
    void unknownIdentifierIsRejected() {
        ValidationException e = assertThrows(ValidationException.class, () -> FactoryUtil.discoverFactory(
                getClass().getClassLoader(), PatternProcessorDiscovererTableFactory.class, "no-such"));
        // The full message is passed as the failure text so a mismatch shows what was reported.
        assertTrue(e.getMessage().contains("no-such"), e.getMessage());
    }
}
