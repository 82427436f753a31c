package com.huawei.lucene.util;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The LRU list of the query cache: oldest at the head, used entries move to the tail. */
class SyncDoublyLinkedListTest {

    @Test
    void keepsLeastRecentlyUsedOrder() {
        SyncDoublyLinkedList<String> list = new SyncDoublyLinkedList<>();
        DoublyLinkedList.Node<String> a = list.addToTail("a");
        list.addToTail("b");
        DoublyLinkedList.Node<String> c = list.addToTail("c");
        list.moveToTail(a);
        assertEquals(List.of("b", "c", "a"), list.lruSortedSnapshot());

        assertEquals("b", list.removeHead());
        assertEquals("a", list.remove(a));
        list.moveToTail(a); // detached: ignored
        assertEquals(List.of("c"), list.lruSortedSnapshot());
        // removing the last node moves the tail back, so a new node follows the remaining one
        list.addToTail("d");
        assertEquals(List.of("c", "d"), list.lruSortedSnapshot());

        assertThrows(IllegalArgumentException.class, () -> list.remove(a));
        assertThrows(IllegalArgumentException.class, () -> list.remove(null));
        list.clear();
        assertEquals(0, list.size());
        assertNull(list.removeHead());
        assertEquals("c", c.val);
    }
}
