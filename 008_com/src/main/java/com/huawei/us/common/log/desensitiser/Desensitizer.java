package com.huawei.us.common.log.desensitiser;

import com.huawei.us.common.log.desensitiser.masker.Masker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Desensitizer: finds all masker keys in one Aho–Corasick scan (keys match ignoring case) and lets each
 * key's masker write it out. Where keys overlap, the longest key starting first wins; a key that is given
 * twice is handled by the later masker (so a whitelist key given after a sensitive one is kept). A value
 * masked after a key ends at the first separator after that key.
 */
public class Desensitizer {

    private final Node root = new Node();

    private final List<String> separators;

    public Desensitizer(List<Masker> maskers, List<String> separators) {
        this.separators = new ArrayList<String>(separators);
        for (Masker masker : maskers) {
            Node node = root;
            for (char c : masker.getKey().toCharArray()) {
                node = node.next.computeIfAbsent(Character.toLowerCase(c), k -> new Node());
            }
            node.masker = masker;
        }
        // Failure links, breadth first: the longest proper suffix of a node's text that is also in the trie.
        Queue<Node> queue = new ArrayDeque<Node>();
        queue.add(root);
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            for (Map.Entry<Character, Node> entry : node.next.entrySet()) {
                Node fail = node.fail;
                while (fail != null && !fail.next.containsKey(entry.getKey())) {
                    fail = fail.fail;
                }
                entry.getValue().fail = fail == null ? root : fail.next.get(entry.getKey());
                queue.add(entry.getValue());
            }
        }
    }

    /**
     * desensitize 脱敏
     *
     * @param input log text
     * @return the text with every key handled by its masker, null for null
     */
    public String desensitize(String input) {
        if (input == null) {
            return null;
        }
        int length = input.length();
        // The longest key starting at each index.
        Masker[] keyAt = new Masker[length];
        Node node = root;
        for (int i = 0; i < length; i++) {
            char c = Character.toLowerCase(input.charAt(i));
            while (node != root && !node.next.containsKey(c)) {
                node = node.fail;
            }
            node = node.next.getOrDefault(c, root);
            for (Node found = node; found != root; found = found.fail) {
                if (found.masker != null) {
                    int keyLength = found.masker.getKey().length();
                    int start = i - keyLength + 1;
                    if (keyAt[start] == null || keyAt[start].getKey().length() < keyLength) {
                        keyAt[start] = found.masker;
                    }
                }
            }
        }
        StringBuilder builder = new StringBuilder(length);
        int copyStart = 0;
        int keyEnd = -1;
        for (int start = 0; start < length; start++) {
            // A key inside the previous key is part of it; a key inside the previous value ends that value.
            if (keyAt[start] == null || start <= keyEnd) {
                continue;
            }
            keyEnd = start + keyAt[start].getKey().length() - 1;
            int next = keyAt[start].mask(input, start, keyEnd, copyStart, builder);
            copyStart = Math.min(next, nextSeparator(input, keyEnd + 1));
        }
        if (copyStart < length) {
            builder.append(input, copyStart, length);
        }
        return builder.toString();
    }

    private int nextSeparator(String input, int from) {
        int end = input.length();
        for (String separator : separators) {
            int index = input.indexOf(separator, from);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        return end;
    }

    private static final class Node {
        private final Map<Character, Node> next = new HashMap<Character, Node>();

        private Node fail;

        private Masker masker;
    }
}
