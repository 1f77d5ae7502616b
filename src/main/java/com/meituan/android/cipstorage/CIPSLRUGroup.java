package com.meituan.android.cipstorage;

import java.io.File;

/**
 * A folder of files that is trimmed least-recently-used first: lru/&lt;channel&gt;/&lt;group&gt; under
 * the internal or external files area.
 */
public final class CIPSLRUGroup {
    public final String channel;
    public final String group;
    public final boolean external;

    public CIPSLRUGroup(String channel, String group, boolean external) {
        this.channel = channel;
        this.group = group;
        this.external = external;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CIPSLRUGroup)) {
            return false;
        }
        CIPSLRUGroup other = (CIPSLRUGroup) o;
        return external == other.external && channel.equals(other.channel) && group.equals(other.group);
    }

    @Override
    public int hashCode() {
        return (channel.hashCode() * 31 + group.hashCode()) * 2 + (external ? 1 : 0);
    }

    @Override
    public String toString() {
        return channel + File.separator + group + (external ? " (external)" : "");
    }

    /**
     * Byte limit of the group and the scorer that decides which files stay.
     */
    static final class Settings {
        long threshold;
        ICIPSFileScorer scorer;
    }
}
