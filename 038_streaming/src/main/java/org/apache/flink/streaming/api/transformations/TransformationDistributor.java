/*
 * Reuses chains of transformations seen in earlier calls, so a repeated segment of a new graph is
 * served by stored transformation instances. processIncomingTransformation walks the graph
 * depth-first from the given sinks. It cuts the visit order into chains that end at a multi-input
 * transformation, at a source, or at a source conversion together with the transformation visited
 * after it. Chains are then taken from the deque tail: an unknown name is stored in the Collector,
 * an identical stored chain is reused, and a partly matching one is split into a shared prefix and
 * two tails. Chosen transformations fill an array from its top slot downward, and the delimiter
 * set and Collector persist across calls.
 */
package org.apache.flink.streaming.api.transformations;

import com.sun.istack.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.flink.api.dag.Transformation;

public class TransformationDistributor {
    /**
     * Chains in the order they were cut, so the first holds the first sink visited and later ones
     * lie nearer the sources; the main loop takes them from the tail.
     */
    private final Deque<Chain> incomingTransformations = new ArrayDeque<>();
    private final Collector transformationCollector;
    /**
     * Rebuilt on each call and written from the top index down.
     */
    private Transformation<?>[] optimizedTransformationsList;
    /**
     * Index of the next slot to write; set to the visit count minus one per call and decremented
     * after each write.
     */
    private int transformationCounter = 0;

    /**
     * Transformations that end a chain: any with more than one input, plus tail heads created when
     * a chain is split. Kept across calls, so later graphs are cut at them too.
     */
    private final Set<Transformation<?>> delimiters;

    public TransformationDistributor() {
        this.transformationCollector = new Collector();
        // Lookups compare every element with deepEquals, while add still uses the set's own
        // hashing, so two deep-equal entries may both be present.
        this.delimiters = new HashSet<Transformation<?>>(){
            @Override
            public boolean contains(Object o) {
                if (!(o instanceof Transformation)) {
                    return false;
                }
                Transformation<?> newTransformation = (Transformation<?>) o;
                for (Transformation<?> t : this) {
                    if (t.deepEquals(newTransformation)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Example: sink s reads map m, which reads join j over sources p and q. The visit order is s,
     * m, j, p, q, giving chains [j, m, s], [p] and [q]; with an empty Collector they are handled
     * q, p, then j's chain, written to slots 4, 3, 2, 1, 0, and s is returned.
     */
    public List<Transformation<?>> processIncomingTransformation(List<Transformation<?>> transformationsList) {
        fillIncomingTransformationsQueue(transformationsList);
        // One slot per visited transformation, with an input shared by several paths counted once
        // per visit.
        optimizedTransformationsList = new Transformation[transformationCounter + 1];
        Chain curTransformationChain;
        while (!incomingTransformations.isEmpty()) {
            curTransformationChain = incomingTransformations.pollLast();
            if (curTransformationChain == null) {
                break;
            }
            String chainName = curTransformationChain.getChainName();
            // A chain name carries its key, the source-conversion names and its length, so a match
            // also means equal sizes, which the position-by-position comparisons depend on.
            if (transformationCollector.contains(chainName)) {
                Chain collectorChain = transformationCollector.getChain(chainName);
                if (collectorChain == null) {
                    throw new NullPointerException();
                }
                // Reuse writes the stored instances to the output, not the new ones.
                if (areChainsEqual(curTransformationChain, collectorChain)) {
                    fillOutputListWithChainFromCollector(collectorChain.getTransformations());
                    // Heads of chains still to come that read this chain's end are rewired to the
                    // stored chain's end, so the new graph shares it.
                    List<Transformation<?>> newSequence = curTransformationChain.getTransformations();
                    List<Transformation<?>> storedSequence = collectorChain.getTransformations();
                    for (Chain downstream : incomingTransformations) {
                        Transformation<?> head = downstream.getTransformations().get(0);
                        if (head.getInputs().contains(newSequence.get(newSequence.size() - 1))) {
                            replaceDelimiterInputs(head, storedSequence.get(storedSequence.size() - 1));
                        }
                    }
                } else {
                    divideIfHasDifferentTransformations(curTransformationChain, collectorChain);
                }
            } else {
                saveNewChainAndPutItToOutput(curTransformationChain);
            }
        }
        // Slot 0 holds the last transformation written when the counter runs down to zero.
        return Collections.singletonList(optimizedTransformationsList[0]);
    }

    /**
     * Points a one-input or legacy-sink transformation at a new first input when it differs from
     * the current one; any other type is left unchanged.
     */
    private void replaceDelimiterInputs(Transformation<?> delimiter, Transformation<?> newInput) {
        List<Transformation<?>> originalInputs = delimiter.getInputs();
        TransformationTypes type = TransformationTypes.recognizeTransformationType(delimiter);
        if (type.equals(TransformationTypes.ONE_INPUT_TRANSFORMATION)) {
            if (!newInput.equals(originalInputs.get(0))) {
                ((OneInputTransformation) delimiter).setNewInput(newInput);
            }
        } else if (type.equals(TransformationTypes.LEGACY_SINK_TRANSFORMATION)) {
            if (!newInput.equals(originalInputs.get(0))) {
                ((LegacySinkTransformation) delimiter).setNewInput(newInput);
            }
        }
    }

    /**
     * Cuts the depth-first visit order into chains. A run grows until it reaches a delimiter or a
     * source, which is included and ends the chain; a source conversion is held back and closes
     * the run together with the transformation visited right after it. A multi-input
     * transformation is added to the delimiters as it is met, so it ends the run it appears in.
     */
    private void fillIncomingTransformationsQueue(List<Transformation<?>> incomingTransformationsList) {
        Queue<Transformation<?>> tempQueue = new LinkedList<>();
        fillQueue(incomingTransformationsList, tempQueue);
        transformationCounter = tempQueue.size() - 1;
        List<Transformation<?>> transformationSequence = new LinkedList<>();
        Transformation<?> sourceConversion = null;
        List<Chain> chains = new ArrayList<>();
        List<Integer> chainsSizes = new ArrayList<>();
        StringBuilder sourceConversionsNames = new StringBuilder("--SOURCE_CONVERSIONS");
        while (!tempQueue.isEmpty()) {
            Transformation<?> newTransformation = tempQueue.poll();
            if (isSourceConversion(newTransformation)) {
                sourceConversion = newTransformation;
                sourceConversionsNames.append("-").append(sourceConversion.getName());
                continue;
            } else if (sourceConversion != null) {
                transformationSequence.add(sourceConversion);
                transformationSequence.add(newTransformation);
                chainsSizes.add(transformationSequence.size());
                Chain chain = new Chain(sourceConversion.getTransformationKey(), sourceConversion, transformationSequence);
                chains.add(chain);
                transformationSequence = new LinkedList<>();
                sourceConversion = null;
                continue;
            }
            if (newTransformation.getInputs().size() > 1) {
                delimiters.add(newTransformation);
            }
            TransformationTypes type = TransformationTypes.recognizeTransformationType(newTransformation);
            if (delimiters.contains(newTransformation)
                    || type.equals(TransformationTypes.SOURCE_TRANSFORMATION)
                    || type.equals(TransformationTypes.LEGACY_SOURCE_TRANSFORMATION)
            ) {
                transformationSequence.add(newTransformation);
                chainsSizes.add(transformationSequence.size());
                Chain chain = new Chain(newTransformation.getTransformationKey(), newTransformation, transformationSequence);
                chains.add(chain);
                transformationSequence = new LinkedList<>();
            } else {
                transformationSequence.add(newTransformation);
            }

        }
        for (int j = 0; j < chains.size(); j++) {
            Chain c = chains.get(j);
            // Example: key k, one source conversion named SourceConversionA and three
            // transformations give k--SOURCE_CONVERSIONS-SourceConversionA-3. The full list of
            // conversion names is only known after the loop, so renaming waits until here.
            c.setChainName(c.getChainName() + sourceConversionsNames + "-" + chainsSizes.get(j));
            incomingTransformations.add(new Chain(c, sourceConversionsNames.toString()));
        }
    }

    /**
     * Pre-order walk: each transformation is queued before its inputs, and an input reached by
     * several paths is queued once per path.
     */
    private void fillQueue(List<Transformation<?>> incomingTransformationsList, Queue<Transformation<?>> queue) {
        for (Transformation<?> newTransformation : incomingTransformationsList) {
            queue.add(newTransformation);
            List<Transformation<?>> inputs = newTransformation.getInputs();
            fillQueue(inputs, queue);
        }
    }

    /**
     * Compares over the new chain's length only; the stored chain must be at least as long, which
     * a matching name ensures.
     */
    private boolean areChainsEqual(Chain newChain, Chain chainFromCollector) {
        List<Transformation<?>> nChain = newChain.getTransformations();
        List<Transformation<?>> oldChain = chainFromCollector.getTransformations();
        for (int i = 0; i < nChain.size(); i++) {
            if (!nChain.get(i).deepEquals(oldChain.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A difference at the head, or right after a stored partition head, leaves nothing to share,
     * so the new chain is written out as is and not stored. Otherwise the stored chain is split,
     * all three parts are stored, and the prefix and new tail are written, together as many
     * transformations as the new chain holds.
     */
    private void divideIfHasDifferentTransformations(Chain newChain, Chain chainFromCollector) {
        List<Transformation<?>> newTransformationSequence = newChain.getTransformations();
        List<Transformation<?>> collectorTransformationSequence = chainFromCollector.getTransformations();
        for (int i = 0; i < newTransformationSequence.size(); i++) {
            if (!newTransformationSequence.get(i).deepEquals(collectorTransformationSequence.get(i))) {
                if (i == 0 || (i == 1 && TransformationTypes.recognizeTransformationType(collectorTransformationSequence.get(0))
                        .equals(TransformationTypes.PARTITION_TRANSFORMATION))) {
                    fillOutputListWithChainFromCollector(newTransformationSequence);
                    break;
                }
                List<Chain> chains = transformationCollector.divideChains(chainFromCollector, newChain, i);
                transformationCollector.putNewChainsToCollector(chains);
                fillOutputListWithChainFromCollector(chains.get(0).getTransformations());
                fillOutputListWithChainFromCollector(chains.get(2).getTransformations());
                break;
            }
        }
    }

    /**
     * Writes the chain upstream-first into the next slots downward, then stores it for later
     * lookups.
     */
    private void saveNewChainAndPutItToOutput(Chain newChain) {
        List<Transformation<?>> newTransformationsSequence = newChain.getTransformations();
        for (Transformation<?> transformation : newTransformationsSequence) {
            optimizedTransformationsList[transformationCounter] = transformation;
            transformationCounter--;
        }
        transformationCollector.putChainToCollector(newChain);
    }

    /**
     * Each transformation goes to the next lower slot, in list order.
     */
    private void fillOutputListWithChainFromCollector(List<Transformation<?>> newTransformationsSequence) {
        for (Transformation<?> t : newTransformationsSequence) {
            optimizedTransformationsList[transformationCounter] = t;
            transformationCounter--;
        }
    }

    /**
     * Only the name prefix decides; the type is not checked.
     */
    private boolean isSourceConversion(Transformation<?> transformation) {
        return transformation.getName().startsWith("SourceConversion");
    }

    /**
     * Stored chains, searched linearly by name; the first chain with a matching name wins.
     */
    private class Collector {
        private final List<Chain> chains = new ArrayList<>();
        public Collector() {
        }

        boolean contains(String chainKey) {
            for (Chain c : chains) {
                if (c.getChainName().equals(chainKey)) {
                    return true;
                }
            }
            return false;
        }

        void putChainToCollector(Chain chain) {
            chains.add(chain);
        }

        /**
         * The chain that was split is not removed, so it stays findable under its old name.
         */
        void putNewChainsToCollector(List<Chain> newChains) {
            chains.addAll(newChains);
        }

        /**
         * Returns the stored prefix, the stored tail and the new tail, in that order. Example:
         * stored [a, b, c, d] and new [a, b, x, y] differ at 2; if b is not a partition the parts
         * are [a, b], [c, d] and [x, y], c and x become delimiters, and x is rewired to read b. If
         * b is a partition it moves into both tails.
         */
        List<Chain> divideChains(Chain collectorChain, Chain processingChain, int index) {
            // A partition transformation right before the point of difference goes with the diverging parts
            TransformationTypes type = TransformationTypes.recognizeTransformationType(collectorChain.getTransformations().get(index - 1));
            int checkedIndex = type.equals(TransformationTypes.PARTITION_TRANSFORMATION) ? index - 1 : index;
            List<Transformation<?>> prefixSequence = new LinkedList<>();
            List<Transformation<?>> storedTailSequence = new LinkedList<>();
            List<Transformation<?>> newTailSequence = new LinkedList<>();
            List<Chain> dividedChains = new ArrayList<>(3);
            // Lists are filled back to front because the Chain constructor reverses them into
            // upstream-first order.
            for (int i = checkedIndex - 1; i >= 0; i--) {
                prefixSequence.add(collectorChain.getTransformations().get(i));
            }
            for (int i = collectorChain.getTransformations().size() - 1; i >= checkedIndex; i--) {
                storedTailSequence.add(collectorChain.getTransformations().get(i));
                newTailSequence.add(processingChain.getTransformations().get(i));
            }
            // Both tail heads become delimiters, so chains cut in later calls end at them.
            delimiters.add(storedTailSequence.get(storedTailSequence.size() - 1));
            delimiters.add(newTailSequence.get(newTailSequence.size() - 1));
            dividedChains.add(new Chain(
                            collectorChain.getMainTransformation().getTransformationKey() + collectorChain.getSourceConversionsNames() +
                            "-" + prefixSequence.size(),
                    prefixSequence.get(prefixSequence.size() - 1),
                    prefixSequence
                    )
            );
            dividedChains.add(new Chain(
                    storedTailSequence.get(storedTailSequence.size() - 1).getTransformationKey() + collectorChain.getSourceConversionsNames() +
                    "-" + storedTailSequence.size(),
                    storedTailSequence.get(storedTailSequence.size() - 1),
                    storedTailSequence));
            Transformation<?> delimiter = newTailSequence.get(newTailSequence.size() - 1);
            // The local prefix list is still reversed, so its first element is the stored prefix's
            // last transformation; pointing the new tail's head at it shares the prefix.
            replaceDelimiterInputs(delimiter, prefixSequence.get(0));
            dividedChains.add(new Chain(delimiter.getTransformationKey() + collectorChain.getSourceConversionsNames() +
                    "-" + newTailSequence.size(),
                    newTailSequence.get(newTailSequence.size() - 1),
                    newTailSequence));
            // The three-argument constructor leaves the source-conversion names null; rewrapping
            // attaches them so later splits can rebuild matching names.
            for (int i = 0; i < dividedChains.size(); i++) {
                dividedChains.set(i, new Chain(dividedChains.get(i), collectorChain.getSourceConversionsNames()));
            }
            return dividedChains;
        }

        @Nullable
        Chain getChain(String key) {
            for (Chain c : chains) {
                if (c.getChainName().equals(key)) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * A run of transformations with its lookup name, the transformation whose key starts that
     * name, and the source-conversion names of the graph it came from.
     */
    private static class Chain {
        private String chainName;
        private final Transformation<?> mainTransformation;
        private final List<Transformation<?>> transformationSequence;
        private final String sourceConversionsNames;
        Chain(String chainName, Transformation<?> mainTransformation, List<Transformation<?>> newTransformations) {
            this.chainName = chainName;
            this.mainTransformation = mainTransformation;
            // Stored upstream-first: element 0 is the transformation that closed the run and the
            // last element is the most downstream.
            this.transformationSequence = reverseList(newTransformations);
            this.sourceConversionsNames = null;
        }

        Chain(Chain chain, String sourceConversionsNames) {
            this.chainName = chain.getChainName();
            this.mainTransformation = chain.getMainTransformation();
            // Shares the wrapped chain's list instead of copying it.
            this.transformationSequence = chain.transformationSequence;
            this.sourceConversionsNames = sourceConversionsNames;
        }

        String getChainName() {
            return chainName;
        }

        void setChainName(String chainName) {
            this.chainName = chainName;
        }

        List<Transformation<?>> getTransformations() {
            return transformationSequence;
        }

        Transformation<?> getMainTransformation() {
            return mainTransformation;
        }

        String getSourceConversionsNames() {
            return sourceConversionsNames;
        }

        private List<Transformation<?>> reverseList(List<Transformation<?>> originalList) {
            List<Transformation<?>> reversedList = new ArrayList<>();
            for (int i = originalList.size() - 1; i >= 0; i--) {
                reversedList.add(originalList.get(i));
            }
            return reversedList;
        }
    }
}
