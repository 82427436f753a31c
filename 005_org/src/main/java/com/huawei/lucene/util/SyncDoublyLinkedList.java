/*
 * Implements the sentinel-headed list with every structural change under the object's monitor, so
 * append, unlink, move-to-tail and snapshot do not interleave. Elements are appended at the tail,
 * and moveToTail relinks an existing node there, so walking from the head visits the least
 * recently appended or moved element first. size is an AtomicInteger, so it can be read without
 * taking the monitor. A node counts as unlinked when its prev is null, and remove and moveToTail
 * use that to reject or ignore nodes.
 */
package com.huawei.lucene.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncDoublyLinkedList<T> extends DoublyLinkedList<T> {


    /**
     * Counts only real elements, never the sentinel.
     */
    AtomicInteger size = new AtomicInteger(0);

    public SyncDoublyLinkedList() {
        super();
    }

    @Override
    public int size() {
        return size.get();
    }

    public synchronized void clear() {
        // Pops from the head until the count reaches zero, leaving tail back on the sentinel.
        while (size.get() > 0) {
            removeHead();
        }
        assert size.get() == 0 && dummyHead.next == null;
    }

    /**
     * add a new element val to the tail of the list
     *
     * @param val val to be added
     * @return the Node containing the val
     */
    public synchronized Node<T> addToTail(T val) {
        if (val == null) {
            throw new IllegalArgumentException("val should not be null");
        }
        Node<T> node = new Node<>(val);
        // Links the new node after the current tail and then makes it the tail.
        tail.next = node;
        node.prev = tail;
        tail = node;
        size.getAndIncrement();
        return node;
    }

    /**
     * remove an element from doubly linked list Note: this doesn't check whether node is in this
     * linked list
     *
     * @param node to be removed
     * @return the value of the node
     */
    public synchronized T remove(Node<T> node) {
        if (node == null) {
            throw new IllegalArgumentException("node should not be null");
        }

        // An unlinked node has a null prev; the sentinel also has one, so passing dummyHead throws
        // here too.
        if (node.prev == null) {
            throw new IllegalArgumentException(
                    String.format("node[%s] should be in linked list, but got prev is null. list is %s",
                            node.val.toString(), printList()));
        }

        Node<T> prev = node.prev;
        prev.next = node.next;
        // Removing the last node moves tail back one step; removing the only element puts tail
        // back on dummyHead.
        if (node.next != null) {
            node.next.prev = prev;
        } else {
            tail = prev;
        }
        // Clearing both links marks the node as unlinked, so a later moveToTail ignores it and a
        // later remove throws.
        node.next = null;
        node.prev = null;
        size.getAndDecrement();

        return node.val;
    }

    public synchronized T removeHead() {
        // An empty list returns null instead of throwing.
        if (size.get() == 0) {
            return null;
        }
        assert dummyHead.next != null;
        return remove(dummyHead.next);
    }

    public synchronized void moveToTail(Node<T> node) {
        if (node == null) {
            throw new IllegalArgumentException("node should not be null");
        }

        // A node that was already removed is ignored.
        if (node.prev == null) {
            assert node.next == null;
            return;
        }

        if (node == tail) {
            assert node.next == null;
            return;
        }

        // remove node from lru cache doubly linked list
        Node<T> prev = node.prev;
        // node is not tail
        prev.next = node.next;
        // node is not the tail here, so node.next is set in a consistent list; the count stays the
        // same because the node is only relinked.
        if (node.next != null) {
            node.next.prev = prev;
        }
        node.next = null;

        tail.next = node;
        node.prev = tail;
        tail = node;
    }

    public synchronized List<T> lruSortedSnapshot() {
        if (size.get() == 0) {
            return Collections.emptyList();
        }
        List<T> snapshot = new ArrayList<>();
        // Values come out from least recently appended or moved to most recently.
        for (Node<T> cursor = dummyHead.next; cursor != null; cursor = cursor.next) {
            snapshot.add(cursor.val);
        }
        return snapshot;
    }

    /**
     * Builds a debug string of values and identity hash codes, and with assertions enabled it
     * checks that every back link and the tail pointer match the forward walk.
     */
    private String printList() {
        StringBuilder sb = new StringBuilder();
        Node<T> last = dummyHead;
        for (Node<T> cursor = dummyHead.next; cursor != null; cursor = cursor.next) {
            assert (dummyHead.prev == null);
            assert (cursor.prev == last);
            sb.append(
                    String.format(" [%s(%d)] -> ", cursor.val.toString(), System.identityHashCode(cursor)));
            last = cursor;
        }
        assert (tail == last);
        return sb.toString();
    }

}
