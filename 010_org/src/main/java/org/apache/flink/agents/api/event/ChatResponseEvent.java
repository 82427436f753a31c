package org.apache.flink.agents.api.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.UUID;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.chat.messages.ChatResult;

/** The chat model's answer to the chat request of id "request_id". */
public class ChatResponseEvent extends Event {
    public static final String EVENT_TYPE = "_chat_response_event";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public ChatResponseEvent(UUID requestId, ChatResult response) {
        super(EVENT_TYPE);
        setAttr("request_id", requestId);
        setAttr("response", response);
    }

    private ChatResponseEvent(UUID id, Map<String, Object> attributes) {
        super(id, EVENT_TYPE, attributes);
    }

    /** The event itself where it is a ChatResponseEvent, else one of its id and attributes. */
    public static ChatResponseEvent fromEvent(Event event) {
        return event instanceof ChatResponseEvent
                ? (ChatResponseEvent) event
                : new ChatResponseEvent(event.getId(), event.getAttributes());
    }

    /** The answer, also where it was read back from JSON as a map. */
    @JsonIgnore
    public ChatResult getResponse() {
        return MAPPER.convertValue(getAttr("response"), ChatResult.class);
    }
}
