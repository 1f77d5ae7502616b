/*
 * Bounded list of at most maxSize elements. offer drops the oldest entry once the list is full,
 * and access never reorders it, so eviction follows insertion order.
 */
package com.android.scancenter.scan.util;

import android.support.annotation.NonNull;

import java.util.LinkedList;

/*
*  简易的 lru 队列
* */
public class LruLinkedList<E> {

    private final LinkedList<E> linkedList;
    private int maxSize = 5;

    public LruLinkedList(int maxSize) {
        this.linkedList = new LinkedList<>();
        this.maxSize = maxSize;
    }

    public void offer(@NonNull E e) {
        // With maxSize 3 holding a,b,c, offer(d) removes a and leaves b,c,d.
        if (linkedList.size() >= maxSize) {
            // 移除最早加入的元素
            linkedList.remove();
        }
        linkedList.offer(e);
    }

    public E first() {
        // Returns the oldest element; LinkedList throws NoSuchElementException when the list is
        // empty.
        return linkedList.getFirst();
    }

    public boolean isFull() {
        return linkedList.size() == maxSize;
    }

    /**
     * Returns the live list, so additions made through it bypass the size limit.
     */
    public LinkedList<E> getList() {
        return linkedList;
    }

    public int size() {
        return linkedList.size();
    }

    public boolean contains(@NonNull E e) {
        return linkedList.contains(e);
    }

}
