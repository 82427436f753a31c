package org.apache.flink.agents.runtime.actionstate;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.InputEvent;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J8: action states of two rounds of a key through the store. */
class ActionStateStoreTest {

    private static String key(String action, long sequence, String fingerprint) {
        return ActionStateUtil.generateKey(action, sequence, fingerprint, 0, "k");
    }

    private static ActionState completed(Event taskEvent, Event... sent) {
        ActionState state = new ActionState(taskEvent);
        state.complete(List.of(sent));
        return state;
    }

    @Test
    void roundsAreLookedUpReplayedAndDropped() {
        ActionStateStore store = new ActionStateStore();
        Event input = new InputEvent("a");
        Event asked = new Event("ask");
        Event answered = new Event("answer");
        Event other = new Event("other");
        store.put(key("ask", 0, "fa"), completed(input, asked));
        store.put(key("answer", 0, "fa"), completed(asked, answered));
        ActionState next = completed(new InputEvent("b"));
        store.put(key("ask", 1, "fb"), next);

        assertEquals(
                Set.of(key("ask", 0, "fa"), key("answer", 0, "fa")),
                Set.copyOf(store.keysThrough("k", 0)));
        assertEquals(key("ask", 1, "fb"), store.keysInReplayOrder().get(2));
        assertSame(next, store.lookup(key("ask", 1, "fb"), new InputEvent("b")));

        // Replacing withdraws the old outputs: "answered" is no output of round 0 any more.
        store.put(key("answer", 0, "fa"), completed(asked, other));
        assertNotNull(store.lookup(key("ask", 0, "fa"), answered));
        // An output of the round from another task makes the state stale.
        assertNull(store.lookup(key("ask", 0, "fa"), other));

        // Removing withdraws the input: round 1 is gone, so another input conflicts with nothing.
        store.remove(key("ask", 1, "fb"));
        store.put(key("ask", 1, "fc"), completed(new InputEvent("c")));
        assertEquals(2, store.keysInReplayOrder().size());

        // A replayed state of round 0 is the last of the key: round 1 is dropped.
        store.replay(key("ask", 0, "fa"), completed(input, asked));
        assertEquals(
                Set.of(key("ask", 0, "fa"), key("answer", 0, "fa")),
                Set.copyOf(store.keysInReplayOrder()));
        // A changed input of the round drops the round.
        assertNull(store.lookup(key("ask", 0, "fz"), new InputEvent("z")));
        assertEquals(List.of(), store.keysInReplayOrder());
    }

    @Test
    void malformedKeysFailToParse() {
        ActionStateStore store = new ActionStateStore();
        ActionState state = completed(new InputEvent("a"));
        assertThrows(NumberFormatException.class, () -> store.put("ask|one|fa|0|k", state));
        assertThrows(IllegalArgumentException.class, () -> store.put("ask|1|fa", state));
    }
}
