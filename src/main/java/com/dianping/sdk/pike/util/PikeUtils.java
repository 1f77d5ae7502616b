/*
 * Static helpers for the connection layer: request ids, the tunnel config and timestamp from
 * shared sources, mapping IP models to socket addresses with a debug override, and a
 * debuggable-app check.
 */
package com.dianping.sdk.pike.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.dianping.nvlbservice.IPModel;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.utils.Utils;
import com.dianping.sdk.pike.PikeCoreConfig;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class PikeUtils {

    /**
     * Starts at a random point; the atomic counter gives concurrent callers distinct values.
     */
    private static final AtomicInteger sReqId = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    public static String generatePikeRequestId(){
        // The mask keeps the low 28 bits, so the value stays between 0 and 268435455 even after
        // the int counter wraps.
        int v = sReqId.getAndIncrement() & 0x0fffffff;
        // Two consecutive counter values cannot both mask to 0, so the id is never "0"; e.g.
        // 0x10000000 masks to 0, and the next, 0x10000001, gives 1.
        if(v == 0){ //防止小概率getAndIncrement后值刚好为0
            v = sReqId.getAndIncrement() & 0x0fffffff;
        }
        return Integer.toString(v);
    }

    public static TunnelConfig generateConfig(){
        return PikeCoreConfig.getTunnelConfig();
    }

    public static List<SocketAddress> transAddress(List<IPModel> ipModelList){
        if(PikeCoreConfig.isDebug() && !TextUtils.isEmpty(PikeCoreConfig.debugIpAndPort)){// pike.debugIpAndPort不为空,直接使用该地址
            String ipPortStr = PikeCoreConfig.debugIpAndPort;
            // Splits at the last colon; a value with no colon makes substring throw, and a
            // non-numeric port throws NumberFormatException.
            int position = ipPortStr.lastIndexOf(":");
            SocketAddress address = new InetSocketAddress(ipPortStr.substring(0,position),Integer.parseInt(ipPortStr
                    .substring(position + 1)));
            return Collections.singletonList(address);
        }
        List<SocketAddress> addressList = new ArrayList<>();
        // A null list yields an empty list, not null.
        if(ipModelList != null){
            for(IPModel ipModel : ipModelList){
                addressList.add(ipModel.getAddress());
            }
        }
        return addressList;
    }

    public static long timestamp(){
        return Utils.timestamp();
    }

    public static boolean isApkInDebug(Context context){
        try{
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }catch (Throwable e){
            return false;
        }
    }
}
