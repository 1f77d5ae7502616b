/*
 * Keeps an unmodifiable ordered list of Header values, readable as a List. Changes go through
 * Builder, which newBuilder seeds with the current headers; build copies the builder's list into a
 * new Headers.
 */
package com.sankuai.meituan.retrofit2;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of headers; names compare without case.
 */
public final class Headers extends AbstractList<Header> {
    private final List<Header> headers;

    private Headers(List<Header> headers) {
        // Copied, then wrapped, so changing the builder after build leaves this list as it was.
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
    }

    public static Headers of(List<Header> headers) {
        // A null list gives an empty Headers.
        return new Headers(headers == null ? Collections.<Header>emptyList() : headers);
    }

    public List<Header> get() {
        return headers;
    }

    @Override
    public Header get(int index) {
        return headers.get(index);
    }

    @Override
    public int size() {
        return headers.size();
    }

    public Builder newBuilder() {
        return new Builder().addAll(headers);
    }

    public static final class Builder {
        private final List<Header> headers = new ArrayList<>();

        public Builder add(String name, String value) {
            headers.add(new Header(name, value));
            return this;
        }

        public Builder addAll(List<Header> list) {
            headers.addAll(list);
            return this;
        }

        /**
         * Drops every header of that name in any case, then appends, so the header moves to the
         * end: [A:1, b:2, a:3] with set("a", "4") gives [b:2, a:4].
         */
        public Builder set(String name, String value) {
            removeAll(name);
            return add(name, value);
        }

        public Builder removeAll(String name) {
            // Runs from the end, so removing an element does not shift an unchecked one past the
            // index.
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (headers.get(i).getName().equalsIgnoreCase(name)) {
                    headers.remove(i);
                }
            }
            return this;
        }

        public Headers build() {
            return new Headers(headers);
        }
    }
}
