package org.apache.flink.agents.runtime.skill;

import java.io.IOException;
import java.util.Map;

/**
 * SPI for custom external skill source handlers.
 *
 * <p>A handler translates a source-specific {@code params} map into a {@link SkillRepository}
 * containing the skill files.
 */
@FunctionalInterface
public interface SkillSourceHandler {

    /**
     * Open a repository view for the given external source.
     *
     * @param params the {@code source_params} map for the external source
     * @param userCodeClassLoader classloader to use for resolving classes/resources.
     *     Implementations that do not need it may ignore it.
     * @return the repository to walk
     * @throws IOException if the source cannot be opened
     */
    SkillRepository open(Map<String, String> params, ClassLoader userCodeClassLoader)
            throws IOException;

    /**
     * Human-readable description of where these params fetch from. Handlers may override this to
     * expose an identifying coordinate such as a URL; the default just stringifies the params.
     *
     * @param params the {@code source_params} map the handler was given
     * @return a short human-readable location description
     */
    default String describeLocation(Map<String, String> params) {
        // The default shows every key and value of params, e.g. {url=x, ref=y}. Override it to
        // give a shorter coordinate or to leave some values out of the description.
        return params.toString();
    }
}
