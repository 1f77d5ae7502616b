/*
 * Holds the two per-entry switches, path guarding and data guarding, and converts them to and from
 * the packed int stored in the container. Bit 0 holds the path switch and bit 1 the data switch.
 */
package com.meituan.dio;

/**
 * 每个文件的标记位
 */
public class DioEntryFlag {

    protected final boolean mGuardPath;
    protected final boolean mGuardData;

    /**
     * @param guardPath 是否对路径进行混淆
     * @param guardData 是否对文件内容进行简单的Xor运算
     */
    public DioEntryFlag(boolean guardPath, boolean guardData) {
        this.mGuardPath = guardPath;
        this.mGuardData = guardData;
    }

    /**
     * 解析数据中的标记位
     *
     * @param flag 默认数据
     */
    DioEntryFlag(int flag) {
        // Bits above the lowest two are ignored; for example 3 sets both flags and 2 sets only
        // data guarding.
        mGuardPath = (flag & 1) != 0;
        mGuardData = (flag & 2) != 0;
    }

    /**
     * @return 返回该标识位对应的flag数据
     */
    int getFlagData() {
        // Inverse of the int constructor, so new DioEntryFlag(f).getFlagData() equals f & 3.
        int flag = 0;
        flag |= mGuardPath ? 1 : 0;
        flag |= mGuardData ? 2 : 0;
        return flag;
    }

    /**
     * @return 是否对路径进行了混淆
     */
    public boolean isGuardPath() {
        return mGuardPath;
    }

    /**
     * @return 是否对内容进行了混淆
     */
    public boolean isGuardData() {
        return mGuardData;
    }
}
