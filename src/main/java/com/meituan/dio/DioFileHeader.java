/*
 * Immutable holder for the container header: format version, total byte length of the index and
 * number of entries, constructible only inside this package.
 */
package com.meituan.dio;

/**
 * dio文件头信息
 */
public class DioFileHeader {

    /**
     * 版本号
     */
    public final int version;


    /**
     * 目录索引全部长度
     */
    public final int indexSize;


    /**
     * 文件个数
     */
    public final int fileCount;

    DioFileHeader(int version, int indexSize, int fileCount) {
        this.version = version;
        this.indexSize = indexSize;
        this.fileCount = fileCount;
    }
}
