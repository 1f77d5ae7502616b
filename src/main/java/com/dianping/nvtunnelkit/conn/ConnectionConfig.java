/*
 * Holds the connection settings: read mode, ping intervals, negotiation and reply-hold timeouts,
 * connection weights, the send size limit, and thread and selector switches. The constructor is
 * private, so instances come only from Builder.build(). A Builder starts either from its defaults
 * or, through newBuilder(), from a copy of an existing config. A caller can therefore change a few
 * values and build a new config without touching the original, except for the weight array, which
 * is shared. After the build only the tunnel key can change, through _setTunnelKey.
 */
package com.dianping.nvtunnelkit.conn;

/**
 * 连接配置
 */
public class ConnectionConfig {

    // 不在构造器中初始化
    private String _mTunnelKey = "";
    /**
     * Builder default is NORMAL.
     */
    private ReadMode mReadMode; // 读取模式
    /**
     * Builder default is 30 * 1000 = 30000, while the Other variant defaults to 60 * 1000 = 60000.
     */
    private long mPingInterval2G;
    private long mPingIntervalOther;
    /**
     * Builder default is 10 * 1000 = 10000.
     */
    private long mDefaultClientTimeout;
    private boolean mConnectStatusReportEnable;

    /**
     * Builder default is 30 * 1000 = 30000 for 2G and 25 * 1000 = 25000 for Other.
     */
    private long mTimeoutCIP2G; // 网络协商超时设置
    private long mTimeoutCIPOther; // 网络协商超时设置

    /**
     * Builder default is -1, unlike the other timeouts, which default to positive values.
     */
    private long mPingTimeOutOther; // ping命令超时

    private int mIpv6pingoffset;

    /**
     * Builder default is 6.
     */
    private int mAckTimeoutTimes;

    /**
     * Builder defaults fall from 7400 for 2G to 3500 for 3G to 2000 for Other.
     */
    private long mTimeoutHttpHold2G;// http回包时间设置
    private long mTimeoutHttpHold3G;// http回包时间设置
    private long mTimeoutHttpHoldOther;// http回包时间设置

    /**
     * Held by reference: the builder, this config and any config rebuilt from it share the same
     * array unless a caller passes a new one, so changing an element changes it for all of them.
     */
    private int[] mConnectionWeight;
    private String mABTestFlag;
    private boolean mIsSupportLoopSend;// 是否支持循环发送

    private int mMaxSingleSendSize; // 单个包的大小
    /**
     * The only volatile field here; like the others, it is set only by the constructor.
     */
    private volatile boolean mPingWithFixedRate = false;

    private boolean mEnableJarvisThread = false;
    private boolean mSwitchThreadUpLoad = false;
    // 是否在NIO线程循环send/recv数据包
    private boolean mEnableNioOpt;
    /**
     * The builder defaults are a threshold of 512 and a maximum count of 3.
     */
    private int mRebuildSelectorThreshold;
    private int mRebuildSelectorMaxCount;

    private boolean mQUICExtraInfoUpload = false;

    /**
     * Selects how data is read; the builder uses NORMAL unless readMode() is called.
     */
    public enum ReadMode {
        NORMAL, BLOCKING
    }

    /**
     * Copies every builder field except the tunnel key. The field initializers above are
     * overwritten here, so the builder's values always win, and later changes to the builder do
     * not reach an already built config.
     */
    private ConnectionConfig(Builder builder) {
        mReadMode = builder.mReadMode;
        mPingInterval2G = builder.mPingInterval2G;
        mPingIntervalOther = builder.mPingIntervalOther;

        mDefaultClientTimeout = builder.mDefaultClientTimeout;
        mConnectStatusReportEnable = builder.mConnectStatusReportEnable;

        mTimeoutCIP2G = builder.mTimeoutCIP2G;
        mTimeoutCIPOther = builder.mTimeoutCIPOther;

        mPingTimeOutOther = builder.mPingTimeOutOther;

        mIpv6pingoffset = builder.mIpv6pingoffset;

        mAckTimeoutTimes = builder.mAckTimeoutTimes;

        mTimeoutHttpHold2G = builder.mTimeoutHttpHold2G;
        mTimeoutHttpHold3G = builder.mTimeoutHttpHold3G;
        mTimeoutHttpHoldOther = builder.mTimeoutHttpHoldOther;

        mConnectionWeight = builder.mConnectionWeight;
        mABTestFlag = builder.mABTestFlag;
        mIsSupportLoopSend = builder.mIsSupportLoopSend;

        mMaxSingleSendSize = builder.mMaxSingleSendSize;
        mPingWithFixedRate = builder.mPingWithFixedRate;

        mEnableJarvisThread = builder.mEnableJarvisThread;

        mEnableNioOpt = builder.mEnableNioOpt;
        mRebuildSelectorThreshold = builder.mRebuildSelectorThreshold;
        mRebuildSelectorMaxCount = builder.mRebuildSelectorMaxCount;

        // The builder field is spelled mSwitchThreadUpload; this is where it maps to
        // mSwitchThreadUpLoad.
        mSwitchThreadUpLoad = builder.mSwitchThreadUpload;
        mQUICExtraInfoUpload = builder.mQUICExtraInfoUpload;
    }

    public ReadMode getReadMode() {
        return mReadMode;
    }

    public long getPingInterval2G() {
        return mPingInterval2G;
    }

    public long getPingIntervalOther() {
        return mPingIntervalOther;
    }

    public long getDefaultClientTimeout() {
        return mDefaultClientTimeout;
    }

    public boolean getConnectStatusReportEnable() {
        return mConnectStatusReportEnable;
    }

    public long getTimeoutCIP2G() {
        return mTimeoutCIP2G;
    }

    public long getTimeoutCIPOther() {
        return mTimeoutCIPOther;
    }

    public long getPingTimeOutOther() {
        return mPingTimeOutOther;
    }

    public int getIpv6pingoffset() {
        return mIpv6pingoffset;
    }

    public int getAckTimeoutTimes() {
        return mAckTimeoutTimes;
    }

    public long getTimeoutHttpHold2G() {
        return mTimeoutHttpHold2G;
    }

    public long getTimeoutHttpHold3G() {
        return mTimeoutHttpHold3G;
    }

    public long getTimeoutHttpHoldOther() {
        return mTimeoutHttpHoldOther;
    }

    /**
     * Returns the stored array itself, so callers share it with every config built from the same
     * builder.
     */
    public int[] getConnectionWeight() {
        return mConnectionWeight;
    }

    public String getConnectionABTestFlag() {
        return mABTestFlag;
    }

    public boolean isSupportLoopSend() {
        return mIsSupportLoopSend;
    }

    public int getMaxSingleSendSize() {
        return mMaxSingleSendSize;
    }

    public boolean isPingWithFixedRate() {
        return mPingWithFixedRate;
    }

    public boolean isEnableJarvisThread() {
        return mEnableJarvisThread;
    }

    public boolean isEnableNioOpt() {
        return mEnableNioOpt;
    }

    public int getRebuildSelectorThreshold() {
        return mRebuildSelectorThreshold;
    }

    public int getRebuildSelectorMaxCount() {
        return mRebuildSelectorMaxCount;
    }

    public boolean isSwitchThreadUpLoad() {
        return mSwitchThreadUpLoad;
    }

    public boolean isQUICExtraInfoUpload() {
        return mQUICExtraInfoUpload;
    }

    /**
     * Null is ignored, so the key keeps its last non-null value. It is the one value that can
     * change after the build, and neither the builder nor newBuilder() carries it, so a rebuilt
     * config starts from the field initializer again.
     */
    public void _setTunnelKey(String _key) {
        if (_key == null)
            return;
        this._mTunnelKey = _key;
    }

    public String _getTunnelKey() {
        return this._mTunnelKey;
    }

    /**
     * Returns a builder preloaded with this config's values; building from it leaves this config
     * unchanged, apart from the shared weight array.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Every setter stores its argument without checks and returns this, so calls can be chained
     * before build().
     */
    public static class Builder {

        // 默认值
        private ReadMode mReadMode = ReadMode.NORMAL;
        /**
         * Defaults used by the no-argument constructor; the booleans and mABTestFlag without
         * initializers start as false and null.
         */
        private long mPingInterval2G = 30 * 1000L;
        private long mPingIntervalOther = 60 * 1000L;
        private long mDefaultClientTimeout = 10 * 1000L;
        private boolean mConnectStatusReportEnable;

        private long mTimeoutCIP2G = 30 * 1000L;
        private long mTimeoutCIPOther = 25 * 1000L;

        /**
         * A default of -1 keeps this value apart from any positive timeout.
         */
        private long mPingTimeOutOther = -1;

        private int mIpv6pingoffset = 0;

        /**
         * Default of 6.
         */
        private int mAckTimeoutTimes = 6;

        /**
         * The reply-hold defaults are 7400 for 2G, 3500 for 3G and 2000 for Other.
         */
        private long mTimeoutHttpHold2G = 7400L;
        private long mTimeoutHttpHold3G = 3500L;
        private long mTimeoutHttpHoldOther = 2000L;

        /**
         * Four default weights: 1, 1, 2 and 5.
         */
        private int[] mConnectionWeight = new int[]{1, 1, 2, 5};
        private String mABTestFlag;
        private boolean mIsSupportLoopSend; // 是否支持循环发送

        /**
         * 100 * 1024 = 102400.
         */
        private int mMaxSingleSendSize = 100 * 1024; // 单个包的大小
        private boolean mPingWithFixedRate = false;

        private boolean mEnableJarvisThread = false;

        // 是否在NIO线程循环send/recv数据包
        private boolean mEnableNioOpt = false;
        // pending到一定值后对EventLoop进行重建
        private int mRebuildSelectorThreshold = 512;
        /**
         * Default of 3, paired with the threshold of 512 above.
         */
        private int mRebuildSelectorMaxCount = 3;
        private boolean mSwitchThreadUpload = false;

        private boolean mQUICExtraInfoUpload = false;

        /**
         * Starts from the defaults above.
         */
        public Builder() {
        }

        /**
         * Copies each field of the given config, including the weight array reference, but not the
         * tunnel key.
         */
        public Builder(ConnectionConfig connectionConfig) {
            mReadMode = connectionConfig.mReadMode;
            mPingInterval2G = connectionConfig.mPingInterval2G;
            mPingIntervalOther = connectionConfig.mPingIntervalOther;
            mDefaultClientTimeout = connectionConfig.mDefaultClientTimeout;
            mConnectStatusReportEnable = connectionConfig.mConnectStatusReportEnable;

            mTimeoutCIP2G = connectionConfig.mTimeoutCIP2G;
            mTimeoutCIPOther = connectionConfig.mTimeoutCIPOther;
            mPingTimeOutOther = connectionConfig.mPingTimeOutOther;
            mIpv6pingoffset = connectionConfig.mIpv6pingoffset;
            mAckTimeoutTimes = connectionConfig.mAckTimeoutTimes;

            mTimeoutHttpHold2G = connectionConfig.mTimeoutHttpHold2G;
            mTimeoutHttpHold3G = connectionConfig.mTimeoutHttpHold3G;
            mTimeoutHttpHoldOther = connectionConfig.mTimeoutHttpHoldOther;

            mConnectionWeight = connectionConfig.mConnectionWeight;
            mABTestFlag = connectionConfig.mABTestFlag;
            mIsSupportLoopSend = connectionConfig.mIsSupportLoopSend;

            mMaxSingleSendSize = connectionConfig.mMaxSingleSendSize;
            mPingWithFixedRate = connectionConfig.mPingWithFixedRate;

            mEnableJarvisThread = connectionConfig.mEnableJarvisThread;

            mEnableNioOpt = connectionConfig.mEnableNioOpt;
            mRebuildSelectorThreshold = connectionConfig.mRebuildSelectorThreshold;
            mRebuildSelectorMaxCount = connectionConfig.mRebuildSelectorMaxCount;
            mSwitchThreadUpload = connectionConfig.mSwitchThreadUpLoad;
            mQUICExtraInfoUpload = connectionConfig.mQUICExtraInfoUpload;
        }

        public Builder readMode(ReadMode readMode) {
            this.mReadMode = readMode;
            return this;
        }

        public Builder pingInterval2G(long pingInterval2G) {
            this.mPingInterval2G = pingInterval2G;
            return this;
        }

        public Builder pingIntervalOther(long pingOther) {
            this.mPingIntervalOther = pingOther;
            return this;
        }

        public Builder defaultClientTimeout(long timeout) {
            this.mDefaultClientTimeout = timeout;
            return this;
        }

        public Builder connectStatusReportEnable(boolean connectReportEnable) {
            this.mConnectStatusReportEnable = connectReportEnable;
            return this;
        }

        public Builder timeoutCIP2G(long timeoutCIP2G) {
            this.mTimeoutCIP2G = timeoutCIP2G;
            return this;
        }

        public Builder timeoutCIPOther(long timeoutCIPOther) {
            this.mTimeoutCIPOther = timeoutCIPOther;
            return this;
        }

        public Builder pingTimeOutOther(long pingTimeOutOther) {
            this.mPingTimeOutOther = pingTimeOutOther;
            return this;
        }

        public Builder ipv6pingoffset(int ipv6pingoffset) {
            this.mIpv6pingoffset = ipv6pingoffset;
            return this;
        }

        public Builder ackTimeoutTimes(int ackTimeoutTimes) {
            this.mAckTimeoutTimes = ackTimeoutTimes;
            return this;
        }

        public Builder timeoutHttpHold2G(long timeoutHttpHold2G) {
            this.mTimeoutHttpHold2G = timeoutHttpHold2G;
            return this;
        }

        public Builder timeoutHttpHold3G(long timeoutHttpHold3G) {
            this.mTimeoutHttpHold3G = timeoutHttpHold3G;
            return this;
        }

        public Builder timeoutHttpHoldOther(long timeoutHttpHoldOther) {
            this.mTimeoutHttpHoldOther = timeoutHttpHoldOther;
            return this;
        }

        /**
         * Stores the caller's array reference, so changes the caller makes to it later show up in
         * configs built afterwards.
         */
        public Builder connectionWeight(int[] connectionWeight) {
            this.mConnectionWeight = connectionWeight;
            return this;
        }

        public Builder connectionABTestFlag(String connectionABTestFlag) {
            this.mABTestFlag = connectionABTestFlag;
            return this;
        }

        public Builder isSupportLoopSend(boolean isSupportLoopSend) {
            this.mIsSupportLoopSend = isSupportLoopSend;
            return this;
        }

        public Builder maxSingleSendSize(int maxSize) {
            this.mMaxSingleSendSize = maxSize;
            return this;
        }

        public Builder pingWithFixedRate(boolean pingWithFixedRate) {
            this.mPingWithFixedRate = pingWithFixedRate;
            return this;
        }

        public Builder enableJarvisThread(boolean enableJarvisThread) {
            this.mEnableJarvisThread = enableJarvisThread;
            return this;
        }

        public Builder enableNioOpt(boolean enableNioOpt) {
            this.mEnableNioOpt = enableNioOpt;
            return this;
        }

        public Builder rebuildSelectorThreshold(int rebuildSelectorThreshold) {
            this.mRebuildSelectorThreshold = rebuildSelectorThreshold;
            return this;
        }

        public Builder rebuildSelectorMaxCount(int rebuildSelectorMaxCount) {
            this.mRebuildSelectorMaxCount = rebuildSelectorMaxCount;
            return this;
        }

        public Builder switchThreadUpload(boolean switchThreadUpload) {
            this.mSwitchThreadUpload = switchThreadUpload;
            return this;
        }

        /**
         * The only setter here named with a set prefix; it sets the QUIC extra-info upload flag
         * like the others.
         */
        public Builder setQUICExtraInfoUpload(boolean QUICExtraInfoUpload) {
            this.mQUICExtraInfoUpload = QUICExtraInfoUpload;
            return this;
        }

        /**
         * Each call makes a new config from the current values, so one builder can produce several
         * configs.
         */
        public ConnectionConfig build() {
            return new ConnectionConfig(this);
        }
    }

}
