package com.dianping.archive;

/**
 * A model that reads its members from an archive.
 */
public interface Decoding {
    void decode(Unarchiver in) throws ArchiveException;
}
