package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.ext.SmartRoutingConfig;

/**
 * Tunnel config
 */
public class TunnelConfig {
    /**
     * Tunnel Name
     */
    private String mTunnelName;

    /**
     * If tunnel close encrypt session data,
     * default is false
     */
    private boolean mCloseEncrypt;

    /**
     * the time for tunnel wait
     */
    private long mWaitTunnelTime = 700;

    /**
     * the time for tunnel wait encrypt ready
     */
    private long mWaitEncryptTime = 700;

    /**
     * Max connection count for Tunnel
     */
    private int mMaxConnectionCount = 3;

    /**
     * Tunnel use multi connection
     */
    private boolean mMultiConnection = true;

    /**
     * Connection heart beat interval
     */
    private long mHeartBeatInterval = 10 * 1000;

    /**
     * Whether heart beat support empty connection
     */
    private boolean mIsHeartBeatSupportEmptyConneciton = false;

    /**
     * Whether connection caches secure info
     */
    private boolean mCacheSecureInfo = true;

    /**
     * Whether reconnect is enabled, default is true
     */
    private boolean mReconnect = true;

    /**
     * The size of session sending data queue, default is 40
     */
    private int mSessionSendQueueSize = 10 * 4;

    /**
     * default value is 5MB
     */
    private int mMaxAllowedBinaryFrameSize = 5 * 1024 * 1024;

    /**
     * Enable SmartRouting Logic, default is false
     */
    private boolean mUseSmartRoutingLogic = false;

    /**
     * EnableRouting Ping, default is false
     */
    private boolean mEnableRoutingPing = false;

    /**
     * Enable multiple link switching
     */
    private boolean mUseReceiptFailover = true;

    /**
     * enable tls tunnel ,default is false
     */
    private boolean mIsEnableTlsTunnel = false;

    /**
     * client ab test flag
     */
    private String mABTestFlag = "";

    /**
     * is enable use SingleThreadPool as logic thread, default is false
     */
    private boolean mIsUseSingleThreadPool = false;

    /**
     * is enable write ping frame with send thread, default is false
     */
    private boolean mEnablePingUseSendThread = false;

    /**
     * The default of 100 is the top of the percentage range named on the setter. Nothing here
     * clamps a value outside 0 to 100.
     */
    private int mMonitorSamplingRate = 100;

    /**
     * inner fill one more connection, default is false
     */
    private boolean mFillConnection;

    /**
     * Every TunnelConfig starts with its own SmartRoutingConfig, so the getter returns non-null
     * until a setter stores null.
     */
    private SmartRoutingConfig mSmartRoutingConfig = new SmartRoutingConfig();

    /**
     * Field initializers run in declaration order, so this reads mABTestFlag as it stands at
     * construction, which is the "" above. Moving this field above mABTestFlag would make it read
     * null. Later calls to abTestFlag do not reach this ConnectionConfig.
     */
    private ConnectionConfig mConnectionConfig = new ConnectionConfig.Builder()
            .connectionABTestFlag(mABTestFlag)
            .build();


    /**
     * set tunnel name
     */
    public TunnelConfig tunnelName(String name) {
        mTunnelName = name;
        return this;
    }

    /**
     * set tunnel to closeEncrypt
     */
    public TunnelConfig closeEncrypt(boolean closeEncrypt) {
        mCloseEncrypt = closeEncrypt;
        return this;
    }

    /**
     * set whether connection caches secure info
     */
    public TunnelConfig cacheSecureInfo(boolean cacheSecureInfo) {
        mCacheSecureInfo = cacheSecureInfo;
        return this;
    }



    /**
     * set wait tunnel time
     */
    public TunnelConfig waitTunnelTime(long time) {
        mWaitTunnelTime = time;
        return this;
    }

    /**
     * set wait encrypt time
     */
    public TunnelConfig waitEncryptTime(long waitEncryptTime) {
        mWaitEncryptTime = waitEncryptTime;
        return this;
    }

    /**
     * set max connection count
     */
    public TunnelConfig maxConnectionCount(int maxConnectionCount) {
        // The count is stored unchecked. The default is 3.
        mMaxConnectionCount = maxConnectionCount;
        return this;
    }

    /**
     * Tunnel use multi connection
     */
    public TunnelConfig multiConnection(boolean multiConnection) {
        mMultiConnection = multiConnection;
        return this;
    }

    /**
     * Connection heart beat interval
     * default is 10 second
     */
    public TunnelConfig heartBeatInterval(long heartBeatInterval) {
        // The setter comment gives 10 seconds for the 10 * 1000 default, which makes the unit
        // milliseconds.
        mHeartBeatInterval = heartBeatInterval;
        return this;
    }

    /**
     * set if heart beat supports empty connection
     */
    public TunnelConfig heartBearSupportEmptyConnection(boolean heartBeatSupportEmptyConneciton) {
        mIsHeartBeatSupportEmptyConneciton = heartBeatSupportEmptyConneciton;
        return this;
    }

    /**
     * set Session data sending queue size
     */
    public TunnelConfig sessionSendQueueSize(int queueSize) {
        // The default 10 * 4 gives 40 queued entries. There is no lower bound, so zero or a
        // negative size is stored as given.
        mSessionSendQueueSize = queueSize;
        return this;
    }

    /**
     * set whether reconnect is enabled
     */
    public TunnelConfig reconnect(boolean reconnect) {
        mReconnect = reconnect;
        return this;
    }

    /**
     * EnableRouting Ping, default is false
     */
    public TunnelConfig enableRoutingPing(boolean enableRoutingPing) {
        mEnableRoutingPing = enableRoutingPing;
        return this;
    }

    /**
     * Enable multiple link switching
     */
    public TunnelConfig useReceiptFailover(boolean useReceiptFailover) {
        mUseReceiptFailover = useReceiptFailover;
        return this;
    }


    /**
     * SmartRouting enable option,default is false
     */
    public TunnelConfig useSmartRoutingLogic(boolean useSmartRouting) {
        mUseSmartRoutingLogic = useSmartRouting;
        return this;
    }


    /**
     * set smart routing config
     */
    public TunnelConfig smartRoutingConfig(SmartRoutingConfig config) {
        // The given instance is stored by reference, null included. getSmartRoutingConfig hands
        // back that same object, so changes made through it show up here.
        mSmartRoutingConfig = config;
        return this;
    }

    public TunnelConfig connectionConfig(ConnectionConfig config) {
        // This replaces the default ConnectionConfig built from the construction-time test flag.
        // The given reference is stored as is, with no null check.
        mConnectionConfig = config;
        return this;
    }

    /**
     * enable use tls to communicate with server, default is false
     */
    public TunnelConfig enableTlsTunnel(boolean enableTlsTunnel) {
        mIsEnableTlsTunnel = enableTlsTunnel;
        return this;
    }

    /**
     * set maximum allowed binary frame size, default is 5MB
     */
    public TunnelConfig maxAllowedBinaryFrameSzie(int maxAllowedSize) {
        // The value is in bytes: the default 5 * 1024 * 1024 is 5,242,880. It is read back through
        // getMaxAllowedFrameSize, whose name drops "Binary".
        mMaxAllowedBinaryFrameSize = maxAllowedSize;
        return this;
    }

    /**
     * set abtest flag
     */
    public void abTestFlag(String abFlag) {
        // This setter returns void, unlike the others, so it cannot sit inside a setter chain. It
        // changes only getABTestFlag, not the flag already built into mConnectionConfig.
        mABTestFlag = abFlag;
    }


    /**
     * set tunnel use single thread pool as logic thread pool
     * default is false
     */
    public TunnelConfig enableUseSingleThreadPool(boolean enable) {
        mIsUseSingleThreadPool = enable;
        return this;
    }

    /**
     * set tunnel use send thread to send ping frame
     * default is false
    */
    public TunnelConfig enablePingUseSendThread(boolean enable) {
        mEnablePingUseSendThread = enable;
        return this;
    }

    /**
     * Monitor sampling rate percentage
     */
    public TunnelConfig monitorSamplingRate(int rate) {
        // The rate is stored unchecked, so a caller may pass a negative value or one above 100.
        mMonitorSamplingRate = rate;
        return this;
    }

    /**
     * allow fill one more active connection
     */
    public TunnelConfig fillConnection(boolean allowFillConnection) {
        // Without a call here the field keeps Java's boolean default, false.
        mFillConnection = allowFillConnection;
        return this;
    }

    public long getWaitEncryptTime() {
        return mWaitEncryptTime;
    }

    public String getTunnelName() {
        // This returns null until tunnelName is called, because the field has no initializer.
        return mTunnelName;
    }

    public long getWaitTunnelTime() {
        return mWaitTunnelTime;
    }

    public boolean isCloseEncrypt() {
        return mCloseEncrypt;
    }

    public boolean isCacheSecureInfo() {
        return mCacheSecureInfo;
    }

    public int getMaxConnectionCount() {
        return mMaxConnectionCount;
    }

    public boolean isMultiConnection() {
        return mMultiConnection;
    }

    public long getHeartBeatInterval() {
        return mHeartBeatInterval;
    }

    public boolean isHeartBeatSupportEmptyConnection() {
        return mIsHeartBeatSupportEmptyConneciton;
    }

    public boolean isReconnect() {
        return mReconnect;
    }

    public int getSessionSendQueueSize() {
        return mSessionSendQueueSize;
    }

    public int getMaxAllowedFrameSize() {
        return mMaxAllowedBinaryFrameSize;
    }

    public boolean isEnableRoutingPing() {
        return mEnableRoutingPing;
    }

    public boolean isUseReceiptFailover() {
        return mUseReceiptFailover;
    }

    public boolean isUseSmartRoutingLogic() {
        return mUseSmartRoutingLogic;
    }

    public SmartRoutingConfig getSmartRoutingConfig() {
        return mSmartRoutingConfig;
    }

    public ConnectionConfig getConnectionConfig() {
        return mConnectionConfig;
    }

    public boolean isEnableTlsTunnel() {
        return mIsEnableTlsTunnel;
    }


    public boolean isEnableUseSingleThreadPool() {
        return mIsUseSingleThreadPool;
    }

    public boolean isEnablePingUseSendThread() {
        return mEnablePingUseSendThread;
    }

    public int getMonitorSamplingRate() {
        return mMonitorSamplingRate;
    }

    public String getABTestFlag() {
        return mABTestFlag;
    }

    public boolean isFillConnection() {
        return mFillConnection;
    }
}
