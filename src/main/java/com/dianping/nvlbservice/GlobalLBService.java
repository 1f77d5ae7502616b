/*
 * A lazily created, process-wide load-balancing facade. Every ILBService call is forwarded to one
 * LBManagerService built for all tunnel types. A static factory builds separate HttpDnsService
 * instances that are independent of the singleton.
 */
package com.dianping.nvlbservice;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 全局的负载均衡服务，使用方可以通过此类更简洁地获取ip-port列表
 */
public class GlobalLBService implements ILBService {

    /**
     * volatile is required for the double-checked locking below, so other threads never see a
     * partly constructed instance.
     */
    private static volatile GlobalLBService INSTANCE;
    private ILBService mService;
    private static ILBService mHttpDnsService;

    /**
     * 获取全局唯一的负载均衡服务实例
     *
     * @return 负载均衡服务实例
     */
    public static GlobalLBService getInstance() {
        // The unlocked first check keeps the common path lock-free. The second check inside the
        // lock stops two racing threads from both constructing an instance.
        if (INSTANCE == null) {
            synchronized (GlobalLBService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GlobalLBService();
                }
            }
        }
        return INSTANCE;
    }

    private GlobalLBService() {
        mService = new LBManagerService(TunnelType.all());
    }

    /**
     * Each call returns a new, uncached instance, so callers must keep their own reference.
     */
    public static ILBService createHttpDnsServiceInstance(@NonNull TunnelType tunnelType, @NonNull IHttpDnsFetcher httpDnsFetcher) {
        return new HttpDnsService(tunnelType, httpDnsFetcher);
    }

    /**
     * 试图立即对后台或网络库provider做数据刷新动作，注意：如果当前数据距离上一次更新的时间没有超过minUpdateInterval，
     * 那么本次调用就无法促成对data provider的刷新动作
     *
     * @param minUpdateInterval 发起数据刷新的间隔阀值,单位毫秒
     */
    @Override
    public void fetch(long minUpdateInterval) {
        // Whether a refresh actually happens is decided by the delegate, based on
        // minUpdateInterval.
        mService.fetch(minUpdateInterval);
    }

    /**
     * 添加一个数据获取适配器
     *
     * @param adapter 数据获取的适配器
     */
    @Override
    public void addDataFetcher(ILBDataFetcher adapter) {
        mService.addDataFetcher(adapter);
    }

    /**
     * 根据tunnel的类型获取一个IP-PORT的列表
     *
     * @param tunnelType nvbinarytunnel或tcp或tls类型的其中一个
     * @return 返回一个IP-PORT的列表
     */
    @Override
    public List<IPModel> get(TunnelType tunnelType) {
        return mService.get(tunnelType);
    }

    /**
     * 获取多种协议的服务器地址
     */
    @Override
    public List<IPModel> get(TunnelType... tunnelTypes) {
        return mService.get(tunnelTypes);
    }

    /**
     * 移除数据获取适配器
     *
     * @param adapter 将此前添加的数据获取适配器移除，后续就不再通过此适配器获取数据与更新
     */
    @Override
    public void removeDataFetcher(ILBDataFetcher adapter) {
        mService.removeDataFetcher(adapter);
    }

    @Override
    public void addCallback(Callback callback) {
        mService.addCallback(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        mService.removeCallback(callback);
    }

    @Override
    public void debugIpList(List<IPModel> ipList) {
        mService.debugIpList(ipList);
    }

}
