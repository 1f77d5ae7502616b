/*
 * Wires HTTP DNS into an OkHttpClient builder. It initializes HttpDnsConfig with the app id and
 * UUID from NetAnalyseInfoSingleton, builds an HttpDnsManager whose log lines go to Logan under
 * the HttpDns tag, and installs a Dns that resolves every host through that manager. After each
 * lookup the current thread's DNS event is attached to the request context.
 */
package com.sankuai.meituan.kernel.net.httpDns;

import android.content.Context;

import com.dianping.networklog.Logan;
import com.meituan.android.httpdns.DefaultDnsAdopter;
import com.meituan.android.httpdns.DnsEvent;
import com.meituan.android.httpdns.HttpDnsConfig;
import com.meituan.android.httpdns.HttpDnsManager;
import com.meituan.android.httpdns.Logger;
import com.meituan.metrics.util.RequestContext;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class Http3DnsConfig {
    private static final String[] HTTPDNS_NETLOG_TAGS = new String[]{"HttpDns"};

    public static OkHttpClient.Builder configureHttpDns(OkHttpClient.Builder builder, Context context) {
        HttpDnsConfig.init(NetAnalyseInfoSingleton.getInstance().appId(), NetAnalyseInfoSingleton.getInstance().UUID());
        // Overrides useHttpDns only to make it synchronized, so calls on this adopter run one at a
        // time.
        DefaultDnsAdopter defaultDnsAdopter = new DefaultDnsAdopter(null) {
            @Override
            public synchronized boolean useHttpDns(String host) {
                return super.useHttpDns(host);
            }
        };
        final HttpDnsManager httpDnsManager = new HttpDnsManager.Builder()
                .setDnsAdopter(defaultDnsAdopter).setLogger(new Logger() {
                    @Override
                    public void log(String string) {
                        Logan.w(string, 2, HTTPDNS_NETLOG_TAGS);
                    }
                }).build(context);
        builder.dns(new Dns() {
            @Override
            public List<InetAddress> lookup(String host) throws UnknownHostException {
                try {
                    return httpDnsManager.lookup(host);
                } finally {
                    RequestContext requestContext = RequestContext.get();
                    DnsEvent currDnsEvent = DnsEvent.getDataFormCurrThread();
                    if (requestContext != null && currDnsEvent != null) {
                        Map<String, Object> data = requestContext.getData();
                        if (data != null) {
                            data.put("dnsEvent", currDnsEvent.toMap());
                        }
                    }
                }
            }
        });
        // Returns the same builder it was given, now carrying the custom Dns.
        return builder;
    }
}
