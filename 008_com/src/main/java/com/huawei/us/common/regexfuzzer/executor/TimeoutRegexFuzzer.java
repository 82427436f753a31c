package com.huawei.us.common.regexfuzzer.executor;

import com.huawei.us.common.regexfuzzer.expressions.character.CharacterSet;
import com.huawei.us.common.regexfuzzer.payloads.PayloadHashSet;
import com.huawei.us.common.regexfuzzer.payloads.PayloadSet;
import com.huawei.us.common.regexfuzzer.payloads.Payloads;
import com.huawei.us.common.regexfuzzer.strategy.FixedRepetition;
import com.huawei.us.common.regexfuzzer.strategy.Strategy;
import com.huawei.us.common.regexfuzzer.strategy.VaryingRepetition;

import java.util.regex.Pattern;

/**
 * Fuzzes a regex for catastrophic backtracking. The regex is parsed into payloads, one repetition at a time
 * pumped by {@link FixedRepetition} (once short, once four times as long) while the other repetitions keep
 * their shortest form ({@link VaryingRepetition}). Each payload, followed by a character that breaks the
 * match, is matched against the compiled pattern and the matcher's character reads are counted. The regex is
 * vulnerable when a match runs away (over the step limit or the timeout), or when the cost grows faster than
 * length^1.5 from the short to the long payloads.
 */
public class TimeoutRegexFuzzer {

    private static final int SHORT_PUMP = 30;

    private static final int LONG_PUMP = 120;

    /**
     * (LONG_PUMP / SHORT_PUMP)^1.5.
     */
    private static final int GROWTH_LIMIT = 8;

    private static final int MAX_PAYLOAD_LENGTH = 4000;

    private static final int MAX_NUMBER_OF_PAYLOADS = 5000;

    private static final long STEP_LIMIT = 10_000_000L;

    private static final String[] BREAKERS = {"!", "\n"};

    private final Strategy varying = new VaryingRepetition(SHORT_PUMP, MAX_PAYLOAD_LENGTH, MAX_NUMBER_OF_PAYLOADS);

    private final Strategy shortPump = new FixedRepetition(SHORT_PUMP, MAX_PAYLOAD_LENGTH, MAX_NUMBER_OF_PAYLOADS);

    private final Strategy longPump = new FixedRepetition(LONG_PUMP, MAX_PAYLOAD_LENGTH, MAX_NUMBER_OF_PAYLOADS);

    /**
     * @param regex the regex
     * @param timeout milliseconds one payload's match may take; -1 (or 0) for no timeout
     * @return true when the regex is vulnerable
     * @throws IllegalStateException for a construct the fuzzer doesn't read (\p classes)
     */
    public Boolean fuzz(String regex, int timeout) {
        Pattern pattern = Pattern.compile(regex);
        int pumped = 0;
        Parser parser;
        do {
            parser = new Parser(regex, pumped, shortPump);
            long shortCost = cost(pattern, parser.parse(), timeout);
            long longCost = cost(pattern, new Parser(regex, pumped, longPump).parse(), timeout);
            if (shortCost < 0 || longCost < 0 || longCost > GROWTH_LIMIT * shortCost) {
                return true;
            }
        } while (++pumped < parser.repetitions);
        return false;
    }

    /**
     * Character reads of all payloads, each with each breaker, or -1 when a match runs away.
     */
    private static long cost(Pattern pattern, Payloads payloads, int timeout) {
        long steps = 0;
        for (String payload : payloads) {
            for (String breaker : BREAKERS) {
                CountingSequence input = new CountingSequence(payload + breaker, timeout);
                try {
                    pattern.matcher(input).matches();
                } catch (RunawayException e) {
                    return -1;
                }
                steps += input.steps;
            }
        }
        return steps;
    }

    /**
     * Recursive-descent reader of the regex that builds its payloads as it goes. Anchors, lookarounds and back
     * references add nothing.
     */
    private final class Parser {
        private final String regex;
        private final int pumped;
        private final Strategy pump;
        private int pos;
        private int repetitions;

        Parser(String regex, int pumped, Strategy pump) {
            this.regex = regex;
            this.pumped = pumped;
            this.pump = pump;
        }

        Payloads parse() {
            return alternation();
        }

        private Payloads alternation() {
            Payloads payloads = sequence();
            while (consume('|')) {
                payloads = varying.option(payloads, sequence());
            }
            return payloads;
        }

        private Payloads sequence() {
            Payloads payloads = null;
            while (pos < regex.length() && regex.charAt(pos) != '|' && regex.charAt(pos) != ')') {
                Payloads next = quantified();
                if (next != null) {
                    payloads = payloads == null ? next : varying.sequence(payloads, next);
                }
            }
            return payloads == null ? varying.atom("") : payloads;
        }

        private Payloads quantified() {
            Payloads payloads = atom();
            while (pos < regex.length()) {
                char c = regex.charAt(pos);
                if (c == '?') {
                    pos++;
                    payloads = payloads == null ? null : varying.optional(payloads);
                } else if (c == '*' || c == '+') {
                    pos++;
                    payloads = repetition(payloads, c == '*' ? 0 : 1, Integer.MAX_VALUE);
                } else if (c == '{') {
                    int close = regex.indexOf('}', pos);
                    String[] bounds = regex.substring(pos + 1, close).split(",", -1);
                    pos = close + 1;
                    int min = Integer.parseInt(bounds[0].trim());
                    int max = bounds.length == 1 ? min
                            : bounds[1].trim().isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(bounds[1].trim());
                    payloads = repetition(payloads, min, max);
                } else {
                    break;
                }
                // Lazy and possessive forms build the same payloads.
                if (!consume('?')) {
                    consume('+');
                }
            }
            return payloads;
        }

        private Payloads repetition(Payloads element, int min, int max) {
            if (element == null) {
                return null;
            }
            PayloadSet shortest = new PayloadHashSet(element.size(), MAX_NUMBER_OF_PAYLOADS);
            for (String payload : element) {
                shortest.add(payload.repeat(Math.max(min, 1)));
            }
            Strategy strategy = repetitions++ == pumped ? pump : varying;
            return strategy.repetition(element, shortest, min, max);
        }

        private Payloads atom() {
            char c = regex.charAt(pos++);
            switch (c) {
                case '(':
                    return group();
                case '[':
                    boolean inclusive = !consume('^');
                    CharacterSet set = new CharacterSet();
                    characterClass(set);
                    return varying.characterClass(set, inclusive);
                case '.':
                    return varying.characterClass(new CharacterSet().add('\n', '\n').add('\r', '\r'), false);
                case '^':
                case '$':
                    return null;
                case '\\':
                    return escape();
                default:
                    return varying.atom(String.valueOf(c));
            }
        }

        private Payloads group() {
            boolean lookaround = false;
            if (consume('?')) {
                if (consume('<') && regex.charAt(pos) != '=' && regex.charAt(pos) != '!') {
                    pos = regex.indexOf('>', pos) + 1; // named group
                } else if (consume('=') || consume('!')) {
                    lookaround = true;
                } else {
                    while (Character.isLetter(regex.charAt(pos)) || regex.charAt(pos) == '-') {
                        pos++; // inline flags
                    }
                    if (consume(')')) {
                        return null;
                    }
                    pos++; // ':' or '>'
                }
            }
            Payloads payloads = alternation();
            pos++; // ')'
            return lookaround ? null : payloads;
        }

        /**
         * Reads a class body up to its ']'; nested classes and intersections are read as unions.
         */
        private void characterClass(CharacterSet set) {
            while (regex.charAt(pos) != ']') {
                char c = regex.charAt(pos++);
                if (c == '[') {
                    consume('^');
                    characterClass(set);
                    continue;
                }
                if (c == '&' && consume('&')) {
                    continue;
                }
                if (c == '\\') {
                    c = regex.charAt(pos++);
                    if (predefined(set, c)) {
                        continue;
                    }
                    c = control(c);
                }
                char to = c;
                if (regex.charAt(pos) == '-' && regex.charAt(pos + 1) != ']') {
                    to = regex.charAt(pos + 1);
                    pos += 2;
                    if (to == '\\') {
                        to = control(regex.charAt(pos++));
                    }
                }
                set.add(c, to);
            }
            pos++;
        }

        private Payloads escape() {
            char c = regex.charAt(pos++);
            CharacterSet set = new CharacterSet();
            if (predefined(set, Character.toLowerCase(c))) {
                return varying.characterClass(set, Character.isLowerCase(c));
            }
            if (c == 'p' || c == 'P') {
                throw new IllegalStateException("Unsupported character property in " + regex);
            }
            if ("bBAzZG".indexOf(c) >= 0 || Character.isDigit(c)) {
                return null;
            }
            return varying.atom(String.valueOf(control(c)));
        }

        private boolean consume(char c) {
            if (pos < regex.length() && regex.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }
    }

    /**
     * Adds \d, \w or \s to the set (for \D, \W, \S one sample outside them); false for any other escape.
     */
    private static boolean predefined(CharacterSet set, char escape) {
        CharacterSet base = new CharacterSet();
        switch (Character.toLowerCase(escape)) {
            case 'd':
                base.add('0', '9');
                break;
            case 'w':
                base.add('a', 'z').add('A', 'Z').add('0', '9').add('_', '_');
                break;
            case 's':
                base.add(' ', ' ').add('\t', '\r');
                break;
            default:
                return false;
        }
        if (Character.isUpperCase(escape)) {
            char outside = base.outside().get(0);
            set.add(outside, outside);
        } else {
            set.addAll(base);
        }
        return true;
    }

    private static char control(char escape) {
        int index = "tnrfae".indexOf(escape);
        return index < 0 ? escape : "\t\n\r\f\u0007\u001B".charAt(index);
    }

    /**
     * The text to match, counting the matcher's reads and ending the match past the step limit or deadline.
     */
    private static final class CountingSequence implements CharSequence {
        private final String text;
        private final long deadline;
        private long steps;

        CountingSequence(String text, int timeout) {
            this.text = text;
            this.deadline = timeout > 0 ? System.nanoTime() + timeout * 1_000_000L : Long.MAX_VALUE;
        }

        @Override
        public char charAt(int index) {
            if (++steps > STEP_LIMIT || ((steps & 0xFFF) == 0 && System.nanoTime() > deadline)) {
                throw new RunawayException();
            }
            return text.charAt(index);
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final class RunawayException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        RunawayException() {
            super(null, null, false, false);
        }
    }
}
