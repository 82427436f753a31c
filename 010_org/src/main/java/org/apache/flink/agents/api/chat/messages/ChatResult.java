package org.apache.flink.agents.api.chat.messages;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** What a chat model answers: the message it writes. */
public class ChatResult {
    private final ChatMessage message;

    @JsonCreator
    public ChatResult(@JsonProperty("message") ChatMessage message) {
        this.message = message;
    }

    public ChatMessage getMessage() {
        return message;
    }
}
