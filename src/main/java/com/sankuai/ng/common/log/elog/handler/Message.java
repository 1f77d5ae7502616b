package com.sankuai.ng.common.log.elog.handler;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A message for a {@link Handler}: what, obj and the handler it goes to. It is due at the time
 * it was sent; messages due at the same time keep the order they were sent in.
 */
public class Message implements Delayed {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public int what;
    public Object obj;
    Handler target;
    long when;
    long sequence;

    public static Message obtain(Handler handler) {
        Message message = new Message();
        message.target = handler;
        return message;
    }

    public void recycle() {
        what = 0;
        obj = null;
    }

    void markSent() {
        when = System.nanoTime();
        sequence = SEQUENCE.getAndIncrement();
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(when - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        Message o = (Message) other;
        if (when != o.when) {
            return when < o.when ? -1 : 1;
        }
        return Long.compare(sequence, o.sequence);
    }
}
