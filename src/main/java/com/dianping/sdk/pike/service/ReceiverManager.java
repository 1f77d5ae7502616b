/*
 * Keeps three kinds of callbacks per bizId in ordered lists: event receivers, message receivers
 * and aggregated-message receivers. Register and unregister calls check the bizId in the caller,
 * then hand the list change to rawClient.postToWorkThread. The lookup and notify methods read the
 * maps directly on the calling thread. A lookup treats the last list element as the bizId's
 * current receiver, while tunnel ready and closed notices go to every stored event receiver of
 * every bizId. A bizId key stays only while its list is non-empty, because removing the last
 * receiver also removes the key.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.agg.PikeAggMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReceiverManager {

    private static final String TAG = "ReceiverManager";

    /**
     * The maps are ConcurrentHashMap, but each value list is a plain ArrayList, created and
     * changed only inside the posted Runnables below; receivers are appended in registration
     * order, so the last element is the newest.
     */
    private final Map<String,List<ClientEventReceiver>> eventReceiverMap;//可用,用于接收事件
    private final Map<String,List<ClientMessageReceiver>> messageReceiverMap;//可用,用于接收消息
    private final Map<String,List<PikeAggMessageBundle.Receiver>> aggMessageReceiverMap;//可用,接收聚合消息
    private RawClient rawClient;

    public ReceiverManager(RawClient rawClient){
        this.rawClient = rawClient;
        eventReceiverMap = new ConcurrentHashMap<>();
        messageReceiverMap = new ConcurrentHashMap<>();
        aggMessageReceiverMap = new ConcurrentHashMap<>();
    }

    /**
     * Calls onTunnelReady on every non-null receiver of every bizId, not just the latest one per
     * bizId; bizId order follows map iteration and is not fixed.
     */
    public void notifyTunnelReady(){
        Iterator<Map.Entry<String, List<ClientEventReceiver>>> iterator = eventReceiverMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, List<ClientEventReceiver>> entry = iterator.next();
            List<ClientEventReceiver> clientEventReceivers = entry.getValue();
            if(clientEventReceivers != null && !clientEventReceivers.isEmpty()){
                for(ClientEventReceiver receiver : clientEventReceivers){
                    if(receiver != null){
                        receiver.onTunnelReady();
                    }
                }
            }
        }
    }

    /**
     * Works like notifyTunnelReady but calls onTunnelClosed: every non-null event receiver of
     * every bizId is told, in no fixed bizId order.
     */
    public void notifyTunnelClose(){
        Iterator<Map.Entry<String, List<ClientEventReceiver>>> iterator = eventReceiverMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<ClientEventReceiver>> entry = iterator.next();
            List<ClientEventReceiver> clientEventReceivers = entry.getValue();
            if(clientEventReceivers != null && !clientEventReceivers.isEmpty()){
                for(ClientEventReceiver receiver : clientEventReceivers){
                    if(receiver != null){
                        receiver.onTunnelClosed();
                    }
                }
            }
        }
    }

    /**
     * 返回每个bizId注册的最新的一个event listener
     */
    public List<ClientEventReceiver> getAllBizLatestClientEventReceiver(){
        List<ClientEventReceiver> receivers = new ArrayList<>();
        for(Map.Entry<String, List<ClientEventReceiver>> entry : eventReceiverMap.entrySet()){
            List<ClientEventReceiver> eventListenerList = entry.getValue();
            if(eventListenerList != null && !eventListenerList.isEmpty()){
                // The last element is the most recently added receiver, so the result holds one
                // entry per bizId and may hold null if a null receiver was registered.
                ClientEventReceiver lastOne = eventListenerList.get(eventListenerList.size() - 1);
                receivers.add(lastOne);
            }
        }
        return receivers;
    }

    /**
     * Returns null for an empty bizId or one with no event receivers, otherwise the last one
     * added; e.g. registering A, B and then A again leaves the list as [A, B], so B is returned.
     */
    public ClientEventReceiver getBizLatestClientEventReceiver(String bizId){
        if(!StringUtils.isEmpty(bizId)) {
            List<ClientEventReceiver> eventListenerList = eventReceiverMap.get(bizId);
            if (eventListenerList != null && !eventListenerList.isEmpty()) {
                return eventListenerList.get(eventListenerList.size() - 1);
            }
        }
        return null;
    }

    /**
     * bizId 是否注册了 message listener
     */
    public boolean isBizMessageReceiverUsed(String bizId){
        // True from the time the first registration's Runnable runs until the Runnable that
        // removes the bizId's last message receiver; an empty bizId always gives false.
        return StringUtils.isNotEmpty(bizId) && messageReceiverMap.containsKey(bizId);
    }

    /**
     * Same newest-wins lookup as for event receivers, over the message receiver lists; null when
     * the bizId is empty or unknown.
     */
    public ClientMessageReceiver getBizLatestMessageReceiver(String bizId){
        if(!StringUtils.isEmpty(bizId)) {
            List<ClientMessageReceiver> messageListeners = messageReceiverMap.get(bizId);
            if (messageListeners != null && !messageListeners.isEmpty()) {
                return messageListeners.get(messageListeners.size() - 1);
            }
        }
        return null;
    }

    /**
     * Newest-wins lookup over the aggregated-message receiver lists; null for an empty or unknown
     * bizId.
     */
    public PikeAggMessageBundle.Receiver getBizLatestAggMessageReceiver(String bizId){
        if(!StringUtils.isEmpty(bizId)){
            List<PikeAggMessageBundle.Receiver> messageListeners = aggMessageReceiverMap.get(bizId);
            if(messageListeners != null && !messageListeners.isEmpty()){
                return messageListeners.get(messageListeners.size() -1);
            }
        }
        return null;
    }

    /**
     * A null or empty bizId is dropped quietly, before anything is posted.
     */
    public void registerClientEventReceiver(final String bizId, final ClientEventReceiver eventReceiver){
        if(StringUtils.isEmpty(bizId)){
            return;
        }
        // The map and list change happens inside the posted Runnable, not in the caller, so a
        // getter called right after this returns may not yet see the new receiver.
        rawClient.postToWorkThread(new Runnable() {
            @Override
            public void run() {
                List<ClientEventReceiver> cbList;
                if(eventReceiverMap.containsKey(bizId)){
                    // Despite the log text, the existing list is reused and the new receiver
                    // appended; earlier receivers stay stored and keep getting tunnel notices,
                    // while lookups now return the new one.
                    PikeLogger.netLog(TAG,"bizId: " + bizId + " event listener registered, do overwrite the previous.");
                    cbList = eventReceiverMap.get(bizId);
                } else {
                    cbList = new ArrayList<>();
                    eventReceiverMap.put(bizId, cbList);
                }
                // The duplicate check uses equals; registering a receiver that is already present
                // leaves its position as it was, so it does not become the latest again.
                if(!cbList.contains(eventReceiver)){
                    cbList.add(eventReceiver);
                }
            }
        });
    }

    /**
     * An empty bizId is ignored; otherwise the removal runs in the posted Runnable.
     */
    public void unregisterClientEventReceiver(final String bizId, final ClientEventReceiver eventReceiver){
        if(StringUtils.isEmpty(bizId)){
            return;
        }
        rawClient.postToWorkThread(new Runnable() {
            @Override
            public void run() {
                List<ClientEventReceiver> clientEventReceivers = eventReceiverMap.get(bizId);
                if(clientEventReceivers != null){
                    // Removes the receiver, matched by equals, if present; an unknown receiver
                    // leaves the list unchanged.
                    clientEventReceivers.remove(eventReceiver);
                    // Dropping the emptied key keeps the rule that a present key means at least
                    // one stored receiver.
                    if(clientEventReceivers.isEmpty()){
                        eventReceiverMap.remove(bizId);
                    }
                }
            }
        });
    }

    /**
     * Same flow as registerClientEventReceiver, for message receivers: an empty bizId is ignored,
     * the receiver is appended without duplicates inside the posted Runnable, and it becomes what
     * getBizLatestMessageReceiver returns.
     */
    public void registerMessageReceiver(final String bizId, final ClientMessageReceiver messageReceiver){
        if(StringUtils.isEmpty(bizId)){
            return;
        }
        rawClient.postToWorkThread(new Runnable() {
            @Override
            public void run() {
                List<ClientMessageReceiver> cbList;
                if(messageReceiverMap.containsKey(bizId)){
                    PikeLogger.netLog(TAG,"bizId: " + bizId + " receiver registered, do overwrite the previous.");
                    cbList = messageReceiverMap.get(bizId);
                } else {
                    cbList = new ArrayList<>();
                    messageReceiverMap.put(bizId, cbList);
                }
                if(!cbList.contains(messageReceiver)){
                    cbList.add(messageReceiver);
                }
            }
        });
    }

    public void unregisterMessageReceiver(final String bizId, final ClientMessageReceiver messageReceiver){
        if(StringUtils.isEmpty(bizId)){
            return;
        }
        rawClient.postToWorkThread(new Runnable() {
            @Override
            public void run() {
                List<ClientMessageReceiver> clientMessageReceivers = messageReceiverMap.get(bizId);
                if(clientMessageReceivers != null){
                    clientMessageReceivers.remove(messageReceiver);
                    // Removing the key here is what makes isBizMessageReceiverUsed turn false once
                    // a bizId's last message receiver is gone.
                    if(clientMessageReceivers.isEmpty()){
                        messageReceiverMap.remove(bizId);
                    }
                }
            }
        });
    }

    /**
     * Same append-without-duplicates registration for aggregated-message receivers, feeding
     * getBizLatestAggMessageReceiver.
     */
    public void registerAggMessageReceiver(final String bizId, final PikeAggMessageBundle.Receiver messageReceiver){
        if(StringUtils.isEmpty(bizId)){
            return;
        }
        rawClient.postToWorkThread(new Runnable() {
            @Override
            public void run() {
                List<PikeAggMessageBundle.Receiver> receivers;
                if(aggMessageReceiverMap.containsKey(bizId)){
                    PikeLogger.netLog(TAG,"bizId: " + bizId + " agg receiver registered, do overwrite the previous.");
                    receivers = aggMessageReceiverMap.get(bizId);
                }else{
                    receivers = new ArrayList<>();
                    aggMessageReceiverMap.put(bizId,receivers);
                }
                if(!receivers.contains(messageReceiver)){
                    receivers.add(messageReceiver);
                }
            }
        });
    }

    /**
     * Removes one aggregated-message receiver in the posted Runnable and drops the bizId key once
     * its list is empty.
     */
    public void unregisterAggMessageReceiver(final String bizId,final PikeAggMessageBundle.Receiver messageReceiver){
        if(StringUtils.isEmpty(bizId)){
            return;
        }
        rawClient.postToWorkThread(new Runnable() {
            @Override
            public void run() {
                List<PikeAggMessageBundle.Receiver> receivers = aggMessageReceiverMap.get(bizId);
                if(receivers != null){
                    receivers.remove(messageReceiver);
                    if(receivers.isEmpty()){
                        aggMessageReceiverMap.remove(bizId);
                    }
                }
            }
        });
    }

}
