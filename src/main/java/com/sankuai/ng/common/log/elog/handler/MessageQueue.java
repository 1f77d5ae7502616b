/*
 * Keeps messages in a DelayQueue, so each one is handed out only after its delay has passed,
 * soonest-expiring first, and next blocks until one is ready.
 */
package com.sankuai.ng.common.log.elog.handler;

import java.util.concurrent.DelayQueue;

/**
 * Queue holds message to send in order
 **/

public class MessageQueue {

    private DelayQueue<Message> queue;

    public MessageQueue() {
        queue = new DelayQueue<>();
    }

    public void enqueue(Message message) {
        queue.offer(message);
    }

    public Message next() {
        Message message = null;
        try {
            message = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The caller gets null when interrupted, and the interrupt flag is set again so the
            // caller can still see it.
            Thread.currentThread().interrupt();
        }
        return message;
    }

}
