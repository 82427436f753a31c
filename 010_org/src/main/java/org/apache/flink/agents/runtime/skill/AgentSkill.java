package org.apache.flink.agents.runtime.skill;

/** A skill of a skill repository: its name, what it is for, and its body. */
public final class AgentSkill {
    private final String name;
    private final String description;
    private final String body;

    public AgentSkill(String name, String description, String body) {
        this.name = name;
        this.description = description;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBody() {
        return body;
    }
}
