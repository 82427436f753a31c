/*
 * Holds action states by state key and indexes them into rounds, grouped by identity and ordered
 * by sequence. Each round counts its input fingerprints and output event ids. put and remove keep
 * the index and the backing map in step. Reads go straight to the map, and entrySet and keySet are
 * read-only, so no entry can bypass the index. lookup and replay use the rounds to spot
 * conflicting inputs or an event already produced as an output, then drop that round or later
 * ones, reporting each dropped key to a callback.
 */
package org.apache.flink.agents.runtime.actionstate;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.runtime.utils.EventUtil;

final class ActionStateCache extends AbstractMap<String, ActionState> {

    /**
     * May be the caller's own map passed to wrap, so writes through the cache change that map too.
     */
    private final Map<String, ActionState> states;

    /**
     * Keeps the parsed form of each key, so remove can undo exactly what index added.
     */
    private final Map<String, IndexedState> indexedStates = new HashMap<>();

    /**
     * A TreeMap per identity allows the sequence-range views used by invalidateFrom and
     * keysThrough.
     */
    private final Map<String, NavigableMap<Long, Round>> roundsByKey = new HashMap<>();

    ActionStateCache() {
        this(new HashMap<>());
    }

    private ActionStateCache(Map<String, ActionState> states) {
        this.states = states;
        states.forEach(this::index);
    }

    static ActionStateCache wrap(Map<String, ActionState> states) {
        if (states instanceof ActionStateCache) {
            return (ActionStateCache) states;
        }
        return new ActionStateCache(states);
    }

    @Override
    public ActionState get(Object key) {
        return states.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return states.containsKey(key);
    }

    @Override
    public int size() {
        return states.size();
    }

    @Override
    public Set<Entry<String, ActionState>> entrySet() {
        return Collections.unmodifiableMap(states).entrySet();
    }

    @Override
    public Set<String> keySet() {
        return Collections.unmodifiableMap(states).keySet();
    }

    @Override
    public ActionState put(String key, ActionState state) {
        // The old entry is unindexed first; otherwise overwriting a key would count its
        // fingerprint and outputs twice.
        ActionState old = remove(key);
        states.put(key, state);
        index(key, state);
        return old;
    }

    private void index(String key, ActionState state) {
        IndexedState indexed = new IndexedState(key, state);
        indexedStates.put(key, indexed);
        Round round =
                roundsByKey
                        .computeIfAbsent(indexed.identity, ignored -> new TreeMap<>())
                        .computeIfAbsent(indexed.sequence, ignored -> new Round());
        round.stateKeys.add(key);
        if (indexed.inputFingerprint != null) {
            // Counts rather than a set keep a fingerprint present until every state that added it
            // is gone. Two keys with fingerprint f give a count of 2, and removing one leaves 1.
            round.inputs.merge(indexed.inputFingerprint, 1, Integer::sum);
        }
        indexed.outputIds.forEach(id -> round.outputs.merge(id, 1, Integer::sum));
    }

    @Override
    public ActionState remove(Object key) {
        IndexedState indexed = indexedStates.remove(key);
        if (indexed != null) {
            NavigableMap<Long, Round> rounds = roundsByKey.get(indexed.identity);
            // Both are non-null here because index created them for every indexed key.
            Round round = rounds.get(indexed.sequence);
            round.stateKeys.remove(key);
            if (indexed.inputFingerprint != null) {
                decrement(round.inputs, indexed.inputFingerprint);
            }
            indexed.outputIds.forEach(id -> decrement(round.outputs, id));
            // Pruning empty rounds makes round() return null for them, so they can never look
            // conflicting.
            if (round.stateKeys.isEmpty()) {
                rounds.remove(indexed.sequence);
                if (rounds.isEmpty()) {
                    roundsByKey.remove(indexed.identity);
                }
            }
        }
        return states.remove(key);
    }

    private static <T> void decrement(Map<T, Integer> counts, T key) {
        // Returning null removes the entry, so a count of 1 disappears instead of lingering at 0,
        // and inputs.size() counts only live fingerprints.
        counts.computeIfPresent(key, (ignored, count) -> count == 1 ? null : count - 1);
    }

    @Override
    public void clear() {
        states.clear();
        indexedStates.clear();
        roundsByKey.clear();
    }

    ActionState lookup(String stateKey, Event event, Consumer<String> onRemoval) {
        List<String> fields = ActionStateUtil.parseKey(stateKey);
        String identity = fields.get(4);
        long sequence = Long.parseLong(fields.get(1));
        Round round = round(identity, sequence);
        ActionState cached = states.get(stateKey);
        // Drop a cached state when the incoming event is an output of this round from another task.
        if (round != null
                && cached != null
                && cached.getTaskEvent() != null
                && !EventUtil.isInputEvent(event)
                && !cached.getTaskEvent().getId().equals(event.getId())
                && round.outputs.containsKey(event.getId())) {
            remove(stateKey);
            onRemoval.accept(stateKey);
        }
        // Computed after the possible removal above, so the dropped state's counts no longer
        // affect it.
        boolean conflict = hasConflictingInput(round, event, fields.get(2));
        // With rounds 1, 2 and 3 cached, a lookup at sequence 2 with a conflict drops rounds 2 and
        // 3. If the key is only missing, just round 3 is dropped.
        if (conflict || !states.containsKey(stateKey)) {
            invalidateFrom(identity, sequence, conflict, onRemoval);
        }
        // Read again after invalidation, so this returns null whenever the key was dropped.
        return states.get(stateKey);
    }

    void replay(String stateKey, ActionState state, Consumer<String> onRemoval) {
        List<String> fields = ActionStateUtil.parseKey(stateKey);
        String identity = fields.get(4);
        long sequence = Long.parseLong(fields.get(1));
        // The conflict check uses the replayed state's own task event.
        boolean conflict =
                hasConflictingInput(round(identity, sequence), state.getTaskEvent(), fields.get(2));
        invalidateFrom(identity, sequence, conflict, onRemoval);
        // The state is stored after invalidation, so an inclusive invalidation cannot remove the
        // state being replayed.
        put(stateKey, state);
    }

    private Round round(String identity, long sequence) {
        NavigableMap<Long, Round> rounds = roundsByKey.get(identity);
        return rounds == null ? null : rounds.get(sequence);
    }

    /**
     * Returns true when the round already holds more than one distinct fingerprint, or when an
     * input event brings a fingerprint the round has not seen. A null round always gives false.
     */
    private static boolean hasConflictingInput(Round round, Event event, String fingerprint) {
        return round != null
                && (round.inputs.size() > 1
                        || (event != null
                                && EventUtil.isInputEvent(event)
                                && !round.inputs.isEmpty()
                                && !round.inputs.containsKey(fingerprint)));
    }

    private void invalidateFrom(
            String identity, long sequence, boolean inclusive, Consumer<String> onRemoval) {
        NavigableMap<Long, Round> rounds = roundsByKey.get(identity);
        if (rounds == null) {
            return;
        }
        // Removing through the tail view's iterator also removes the round from the underlying
        // TreeMap.
        Iterator<Round> iterator = rounds.tailMap(sequence, inclusive).values().iterator();
        while (iterator.hasNext()) {
            Round round = iterator.next();
            // The whole round is discarded, so keys are dropped directly without decrementing the
            // per-round counts.
            for (String key : round.stateKeys) {
                states.remove(key);
                indexedStates.remove(key);
                onRemoval.accept(key);
            }
            iterator.remove();
        }
        if (rounds.isEmpty()) {
            roundsByKey.remove(identity);
        }
    }

    List<String> keysThrough(String identity, long sequence) {
        List<String> keys = new ArrayList<>();
        NavigableMap<Long, Round> rounds = roundsByKey.get(identity);
        if (rounds != null) {
            // Returns keys of rounds up to and including this sequence, in ascending sequence
            // order. An unknown identity gives an empty list.
            rounds.headMap(sequence, true).values().forEach(round -> keys.addAll(round.stateKeys));
        }
        return keys;
    }

    List<String> keysInReplayOrder() {
        List<String> keys = new ArrayList<>(size());
        // Sequences ascend within each identity. Order across identities and within a round
        // follows hash iteration and is unspecified.
        roundsByKey.values().forEach(rounds -> rounds.values().forEach(round -> keys.addAll(round.stateKeys)));
        return keys;
    }

    private static final class IndexedState {
        final String identity;
        final long sequence;
        final String inputFingerprint;
        final Set<UUID> outputIds;

        IndexedState(String key, ActionState state) {
            List<String> fields = ActionStateUtil.parseKey(key);
            this.identity = fields.get(4);
            this.sequence = Long.parseLong(fields.get(1));
            Event input = state.getTaskEvent();
            this.inputFingerprint =
                    input != null && EventUtil.isInputEvent(input) ? fields.get(2) : null;
            this.outputIds = new HashSet<>();
            // Output ids are indexed only for completed states.
            if (state.isCompleted()) {
                state.getOutputEvents().forEach(event -> outputIds.add(event.getId()));
            }
        }
    }

    private static final class Round {
        final Set<String> stateKeys = new HashSet<>();
        final Map<String, Integer> inputs = new HashMap<>();
        final Map<UUID, Integer> outputs = new HashMap<>();
    }
}
