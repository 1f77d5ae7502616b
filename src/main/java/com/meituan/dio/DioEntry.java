/*
 * Describes one file stored in a dio container: its relative path, byte length, start offset and
 * flag bits. The path is kept with '/' separators and converted to the local separator on read.
 * Equality and hashing use path, size and address but ignore the flag.
 */
package com.meituan.dio;

import com.meituan.dio.utils.TextUtils;

import java.io.File;

/**
 * 索引项
 */
public class DioEntry {

    /**
     * 相对路径
     */
    protected final String mPath;

    /**
     * 数据长度
     */
    protected final int mSize;

    /**
     * 相对地址
     */
    protected final int mAddress;

    /**
     * attribute 保存标记位信息
     */
    protected final DioEntryFlag mFlag;

    /**
     * 创建索引项，负的长度和地址按0处理
     *
     * @param portablePath 文件的路径
     * @param size 数据长度
     * @param address 相对位置
     * @param flag 数据属性
     */
    public DioEntry(String portablePath, int size, int address, DioEntryFlag flag) {
        // A null path is rejected here because getPath and hashCode dereference it.
        if (portablePath == null) {
            throw new NullPointerException();
        }
        // Clamping means a size of -5 is stored as 0, so callers never see a negative length or
        // address.
        if (size < 0) {
            size = 0;
        }
        if (address < 0) {
            address = 0;
        }
        this.mPath = portablePath;
        this.mSize = size;
        this.mAddress = address;
        this.mFlag = flag;
    }

    /**
     * @return 使用本地路径分隔符的相对路径
     */
    public String getPath() {
        // Where the local separator is a backslash, a/b.txt becomes a\b.txt; where it is already
        // '/', the stored string is returned unchanged.
        if (File.separatorChar == '/') {
            return mPath;
        } else {
            return mPath.replace('/', File.separatorChar);
        }
    }

    /**
     * @return 文件大小
     */
    public int getSize() {
        return mSize;
    }

    /**
     * @return 文件偏移
     */
    public int getAddress() {
        return mAddress;
    }

    /**
     * @return 文件属性
     */
    public DioEntryFlag getFlag() {
        return mFlag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof DioEntry) {
            DioEntry entry = (DioEntry) o;
            // The flag is not compared, so two entries differing only in flag bits are equal.
            return mSize == entry.mSize && mAddress == entry.mAddress && TextUtils.equals(mPath, entry.mPath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Summing the path hash with size and address keeps hashCode consistent with equals, which
        // also leaves the flag out.
        int hash = mPath.hashCode();
        hash += mSize;
        hash += mAddress;
        return hash;
    }
}
