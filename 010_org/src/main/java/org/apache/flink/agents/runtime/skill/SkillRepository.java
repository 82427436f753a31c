package org.apache.flink.agents.runtime.skill;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Repository for agent skills, providing access to skill metadata, bodies, and resources. */
public interface SkillRepository extends AutoCloseable {

    /**
     * Returns the skill with the given name, or null if not found.
     *
     * @param name the skill name
     * @return the skill, or null
     */
    @Nullable
    AgentSkill getSkill(String name);

    /**
     * Returns metadata for all skills available in this repository.
     *
     * @return list of skills
     */
    List<AgentSkill> getSkills();

    /**
     * Returns resources for the named skill.
     *
     * @param skillName the skill name
     * @return map of relative path to content
     */
    Map<String, String> getResources(String skillName);

    /**
     * Returns the file-system directory for the named skill, if the repository is backed by a
     * local directory.
     *
     * <p>Default implementation returns {@code null}, as not all repository types have a
     * file-system path.
     *
     * @param name the skill name
     * @return the skill directory, or {@code null} if unknown or not locally backed
     */
    @Nullable
    default Path getSkillDir(String name) {
        // Returns null even for skills that exist, so callers cannot use this to test existence;
        // getSkill is the lookup for that, and a non-null path is only available from repositories
        // that override this.
        return null;
    }

    /**
     * Clean up any resources held by this repository. Default implementation is no-op.
     */
    @Override
    default void close() {}
}
