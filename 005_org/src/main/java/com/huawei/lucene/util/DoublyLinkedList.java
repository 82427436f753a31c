/*
 * Declares a doubly linked list whose head is a sentinel node with a null value, so removals and
 * appends never need a special case for an empty list. Subclasses supply the operations:
 * appending, unlinking, popping the head, moving a node to the tail and taking an ordered
 * snapshot. Each Node also carries its own reentrant lock, create and last-use times and a costly
 * flag for callers to use; the list operations shown do not touch these fields.
 */
package com.huawei.lucene.util;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DoublyLinkedList<T> {
    /**
     * Sentinel that is never removed; the first real element is dummyHead.next, and tail equals
     * dummyHead when the list is empty.
     */
    protected Node<T> dummyHead = null;
    protected Node<T> tail = null;

    public DoublyLinkedList() {
        dummyHead = new Node<>();
        tail = dummyHead;
    }

    public abstract int size();

    public abstract void clear();

    public abstract Node<T> addToTail(T val);

    public abstract T remove(Node<T> node);

    public abstract T removeHead();

    public abstract void moveToTail(Node<T> node);

    public abstract List<T> lruSortedSnapshot();

    /**
     * A list element that exposes its links for the list implementation and carries per-element
     * metadata and a lock.
     */
    public static final class Node<T> {
        public Node<T> prev;
        public Node<T> next;
        public T val;
        private long createTime;
        private long lastUseTime;
        private boolean isCostly;
        private final ReentrantLock nodeLock;

        public Node(T val) {
            // Null values are refused so that a null val marks only the sentinel.
            this.val = Objects.requireNonNull(val, "given value should not be null");
            nodeLock = new ReentrantLock();
            prev = null;
            next = null;
        }

        // only used by dummyHead, which is the only node whose val will be null
        private Node() {
            this.val = null;
            nodeLock = new ReentrantLock();
            prev = null;
            next = null;
        }

        public void lock() {
            // Callers must pair every lock with an unlock from the same thread, because
            // ReentrantLock throws IllegalMonitorStateException on an unlock by a thread that does
            // not hold it.
            nodeLock.lock();
        }

        public void unlock() {
            nodeLock.unlock();
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setLastUseTime(long lastUseTime) {
            this.lastUseTime = lastUseTime;
        }

        public long getLastUseTime() {
            return lastUseTime;
        }

        public void setCostly(boolean isCostly) {
            this.isCostly = isCostly;
        }

        public boolean isCostly() {
            return isCostly;
        }

        public boolean isHeldByCurrentThread() {
            // Lets callers check that they hold this node's lock before changing it.
            return nodeLock.isHeldByCurrentThread();
        }
    }

}
