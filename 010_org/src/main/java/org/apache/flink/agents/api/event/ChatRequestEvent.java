/*
 * Holds a model name and chat messages as attributes. One constructor builds the event from typed
 * values, the other rebuilds it from an id and an attribute map, and getMessages turns the stored
 * list back into ChatMessage objects whatever form it was stored in.
 */
package org.apache.flink.agents.api.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.chat.messages.ChatMessage;

/** Asks the chat model resource named "model" to answer the messages. */
public class ChatRequestEvent extends Event {
    public static final String EVENT_TYPE = "_chat_request_event";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public ChatRequestEvent(String model, List<ChatMessage> messages) {
        super(EVENT_TYPE);
        setAttr("model", model);
        // List.copyOf makes an unmodifiable copy and throws on a null list or a null element, so
        // later changes to the caller's list never reach the event.
        setAttr("messages", List.copyOf(messages));
    }

    public ChatRequestEvent(UUID id, Map<String, Object> attributes) {
        super(id, EVENT_TYPE, attributes);
    }

    @JsonIgnore
    public String getModel() {
        return (String) getAttr("model");
    }

    /** The messages, also where they were read back from JSON as maps. */
    @JsonIgnore
    public List<ChatMessage> getMessages() {
        // Jackson builds fresh ChatMessage objects through the @JsonCreator, both from typed
        // messages and from role/content maps, so edits to the returned list never reach the
        // attributes.
        return MAPPER.convertValue(
                getAttr("messages"),
                TypeFactory.defaultInstance()
                        .constructCollectionType(List.class, ChatMessage.class));
    }
}
