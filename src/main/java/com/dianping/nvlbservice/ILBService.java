package com.dianping.nvlbservice;

import java.util.List;

/**
 * 建议使用{@link GlobalLBService#getInstance()}来获取负载均衡服务的实例
 * 此负载均衡服务的定义是对一组服务器地址的深层次管理，使得使用方可以透明地获取到这一组IP-PORT的列表
 * 如需使用负载均衡对不同的协议tunnel分别获得服务器地址，可参考文档源码中对TunnelType的定义
 * 使用方可以在未曾获取到实际数据前调用get(TunnelType)接口，此接口会返回一个默认值，但当数据获取到之后，返回的列表值将会变更为实际值
 * <p>
 * 如需使用或实现通过HttpDns的方式来支持负载均衡能力，建议使用{@link GlobalLBService#createHttpDnsServiceInstance(TunnelType, IHttpDnsFetcher)}方式获取实例
 * 与上面使用GlobalLBService的方式使用方法完全是一致的
 */
public interface ILBService {

    /**
     * 试图立即对后台或网络库provider做数据刷新动作，注意：如果当前数据距离上一次更新的时间没有超过minUpdateInterval，
     * 那么本次调用就无法促成对data provider的刷新动作
     *
     * @param minUpdateInterval 发起数据刷新的间隔阀值,单位毫秒
     */
    void fetch(long minUpdateInterval);

    /**
     * 添加一个数据获取适配器
     *
     * @param adapter 数据获取的适配器
     */
    void addDataFetcher(ILBDataFetcher adapter);

    /**
     * 根据tunnel的类型获取一个IP-PORT的列表
     *
     * @param tunnelType nvbinarytunnel或tcp或tls类型的其中一个
     * @return 返回一个IP-PORT的列表
     */
    List<IPModel> get(TunnelType tunnelType);

    /**
     * 获取多种协议的服务器地址
     */
    List<IPModel> get(TunnelType... tunnelTypes);


    /**
     * 移除数据获取适配器
     *
     * @param adapter 将此前添加的数据获取适配器移除，后续就不再通过此适配器获取数据与更新
     */
    void removeDataFetcher(ILBDataFetcher adapter);

    /**
     * Registers a listener that is notified when an update completes.
     */
    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void debugIpList(List<IPModel> ipList);

    /**
     * success tells whether the completed update succeeded.
     */
    interface Callback {
        void onCompleted(boolean success);
    }

}
